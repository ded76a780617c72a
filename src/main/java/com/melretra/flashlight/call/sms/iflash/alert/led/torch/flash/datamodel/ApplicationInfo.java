package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel;

/**
 * A picked app as it is saved, by Gson, in the "apps_list" preference. Two with the same package
 * name are equal, so a saved pick is found again by its package alone.
 */
public class ApplicationInfo {
    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        // Equals and hashCode both use only the package name, so they agree; a null package name
        // makes either one throw.
        return o instanceof ApplicationInfo && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
