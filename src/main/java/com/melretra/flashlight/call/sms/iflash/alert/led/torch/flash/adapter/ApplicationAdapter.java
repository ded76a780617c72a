/*
 * Binds a list of ApplicationInfoToShow entries to list rows, each row showing the entry's name,
 * its icon and a check-box image that reflects whether it is selected. The adapter keeps the list
 * it was given rather than copying it, so getCount and getItem read whatever that list holds at
 * call time. getView reuses recycled rows through a holder object stored in the row's tag, and
 * inflates the row layout only when no recycled view is passed in.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel.ApplicationInfoToShow;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    /**
     * Held by reference from the constructor; getCount and getItem read it directly, and a null
     * list gives a count of zero and null items.
     */
    ArrayList<ApplicationInfoToShow> appsList;
    Context context;
    PackageManager packageManager;

    public ApplicationAdapter(Context context, int resource, ArrayList<ApplicationInfoToShow> list) {
        super(context, resource, list);
        this.appsList = list;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return  (null != appsList) ? appsList.size() : 0;
    }

    @Override
    public ApplicationInfoToShow getItem(int position) {
        return (null != appsList) ? appsList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names the same entry only while the list's
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        appsInfo viewHolder = null;
        // A new row has its three child views looked up once and cached in a holder kept as the
        // view's tag; a recycled row hands back that holder, so findViewById runs only when a row
        // is created.
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.row_app_layout, null);
            viewHolder = new appsInfo();
            viewHolder.appsName = (TextView) convertView.findViewById(R.id.row_app_layout_tv_name);
            viewHolder.appsIcon = (ImageView) convertView.findViewById(R.id.row_app_layout_iv_icon);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.row_app_layout_iv_cb);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (appsInfo) convertView.getTag();
        }
        ApplicationInfoToShow data = appsList.get(position);
        viewHolder.appsName.setText(data.getName());
        viewHolder.appsIcon.setImageDrawable(data.getIcon());
        // Both branches set an image, so a recycled row never keeps the check state of the entry
        // it showed before.
        if (data.isSelected())
            viewHolder.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
        else
            viewHolder.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);

        // Tinting multiplies the drawable's pixels by the color resource, and it must follow
        // setImageResource so it applies to the drawable just set.
        viewHolder.checkBox.getDrawable().setColorFilter(ContextCompat.getColor(context,
                R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);
        return convertView;
    }
    /**
     * Class for apps info
     */
    private static class appsInfo{
        TextView appsName;
        ImageView appsIcon;
        ImageView checkBox;
    }

}
