package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as a row of the app list shows it: name, icon and whether it is picked.
 */
public class ApplicationInfoToShow {
    private String name;
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The saved form of this row's app. */
    public ApplicationInfo toApplicationInfo() {
        // Only the package name goes into the saved form, so name, icon and pick state are never
        // saved. Call setPackageName first, because a null name makes equals and hashCode of the
        // result throw.
        return new ApplicationInfo(packageName);
    }
}
