/*
 * Lets the user choose, from the apps that have a launcher entry, which ones go into a saved
 * selection. onCreate sets up the list and starts LoadApplications. That task runs in the
 * background: it reads the selection stored as JSON under "apps_list" in preferences file "data1",
 * drops packages that are no longer installed and writes the result back. It then passes each
 * launcher app to the UI thread, where selected apps are placed ahead of unselected rows. Each tap
 * toggles a row, rewrites the saved JSON and updates the count label.
 */
package com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.R;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.adapter.ApplicationAdapter;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel.ApplicationInfo;
import com.melretra.flashlight.call.sms.iflash.alert.led.torch.flash.datamodel.ApplicationInfoToShow;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ManageAppActivity extends AppCompatActivity
{

    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvCount;
    /**
     * Rows backing the adapter; while loading, selected rows are inserted before unselected ones,
     * so the picks cluster at the top.
     */
    private ArrayList<ApplicationInfoToShow> arrAppListToShow = new ArrayList<>();
    /**
     * The saved selection itself, in the form it is stored as JSON; this list, not the row flags,
     * is what gets persisted and counted.
     */
    private ArrayList<ApplicationInfo> arrAppList = new ArrayList<>();
    /**
     * Assigned in onCreate before the loader task starts, and read by that task in doInBackground.
     */
    private static SharedPreferences spData;
    private SharedPreferences.Editor editor;
    private ApplicationAdapter applicationAdapter;

    /**
     * Shared by two header views: the activation row opens system settings and the up arrow closes
     * the screen.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.manage_app_active_container:
                    openNotificationListenerSettings();
                    break;

                case R.id.manage_app_title_container_up:
                    finish();
                    break;
            }

        }
    };

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_app);

        spData = getSharedPreferences("data1", Context.MODE_PRIVATE);
        // One editor is created here and reused for every write, both from the tap handler and
        // from the loader task.
        editor = spData.edit();

        findViewById(R.id.manage_app_title_container_up).setOnClickListener(onClickListener);
        findViewById(R.id.manage_app_active_container).setOnClickListener(onClickListener);

        tvCount = findViewById(R.id.tvCount);
        tvTitle = findViewById(R.id.manage_app_active_text_title);
        tvStatus = findViewById(R.id.manage_app_active_text_status);

        ListView listView = findViewById(R.id.manage_app_listview);
        // The adapter wraps the same list object that the task fills, so calling
        // notifyDataSetChanged is enough to show new rows.
        applicationAdapter = new ApplicationAdapter(this, 0, arrAppListToShow);
        listView.setAdapter(applicationAdapter);

        // Started only after the adapter is set, because onProgressUpdate adds rows and then
        // notifies that adapter.
        new LoadApplications(this).execute();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (arrAppListToShow.get(position).isSelected())
                {
                    arrAppListToShow.get(position).setSelected(false);
                }
                else
                {
                    for (ApplicationInfoToShow app : arrAppListToShow)
                    {
                        if (app.isSelected())
                        {
                            break;
                        }
                    }

                    arrAppListToShow.get(position).setSelected(true);
                }

                applicationAdapter.notifyDataSetChanged();

                // Only the tapped app changes in the saved list, so saved picks that have no row
                // yet, or none at all, are kept; the list follows tap order.
                ApplicationInfo tapped = arrAppListToShow.get(position).toApplicationInfo();
                // Removing before any add keeps each app in the list at most once, matched through
                // ApplicationInfo's equals; with saved [A, B], tapping A off leaves [B] and
                // tapping it on again gives [B, A].
                arrAppList.remove(tapped);
                if (arrAppListToShow.get(position).isSelected())
                    arrAppList.add(tapped);

                countApp();

                // Passing null to putString removes the key instead of storing "[]", so the
                // loader's null check skips parsing on the next visit.
                if (arrAppList.isEmpty())
                {
                    editor.putString("apps_list", null);
                    editor.apply();
                }
                else
                {
                    Gson gson = new Gson();
                    String json = gson.toJson(arrAppList);
                    editor.putString("apps_list", json);
                    editor.apply();
                }
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Runs the loading steps in order: pruning the saved picks first means onProgressUpdate only
     * compares rows against installed apps; launcher apps then arrive one at a time on the UI
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadApplications extends AsyncTask<Object, ApplicationInfoToShow, Void>
    {

        final ManageAppActivity manageAppActivity;

        private LoadApplications(ManageAppActivity manageAppActivity)
        {
            this.manageAppActivity = manageAppActivity;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params)
        {
            // Null when nothing is saved; in that case the code goes straight to listing launcher
            // apps, with no row marked.
            String json = spData.getString("apps_list", null);

            if (json != null)
            {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<ApplicationInfo>>() {}.getType();

                arrAppList = gson.fromJson(json, type);

                // Drop saved apps that are no longer installed
                ArrayList<ApplicationInfo> tmp = new ArrayList<>();
                // Loops over a copy, because removing from the list being iterated would break the
                // for-each loop.
                tmp.addAll(arrAppList);
                for (ApplicationInfo app : tmp)
                {
                    if (!havePackageName(app.getPackageName()))
                        arrAppList.remove(app);
                }

                if (arrAppList.isEmpty())
                {
                    editor.putString("apps_list", null);
                    // commit writes synchronously, which is acceptable here because doInBackground
                    // runs off the main thread.
                    editor.commit();
                }
                else
                {
                    Gson gson1 = new Gson();
                    String json1 = gson1.toJson(arrAppList);
                    editor.putString("apps_list", json1);
                    editor.commit();
                }
            }

            final PackageManager packageManager = getApplicationContext().getPackageManager();
            ArrayList<ResolveInfo> pkgAppsList;

            // Each ResolveInfo is one launcher activity, so a package with two launcher entries
            // produces two rows.
            pkgAppsList = (ArrayList<ResolveInfo>) packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER), 0);

            arrAppListToShow.clear();
            for (ResolveInfo resolveInfo : pkgAppsList)
            {
                ApplicationInfoToShow applicationInfoToShow = new ApplicationInfoToShow();

                applicationInfoToShow.setName(resolveInfo.loadLabel(packageManager).toString());
                applicationInfoToShow.setIcon(resolveInfo.loadIcon(packageManager));
                applicationInfoToShow.setPackageName(resolveInfo.activityInfo.packageName);

                // Hands each app to onProgressUpdate on the UI thread, which does the list
                // insertion and the adapter refresh.
                publishProgress(applicationInfoToShow);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(ApplicationInfoToShow... values)
        {
            super.onProgressUpdate(values);

            // publishProgress is always called with a single app, so only the first element is
            // read.
            ApplicationInfoToShow appInfo = values[0];

            countApp();

            // Selected apps are kept at the top of the list
            if (arrAppList.contains(appInfo.toApplicationInfo()))
            {
                appInfo.setSelected(true);

                if (!arrAppListToShow.isEmpty())
                {
                    ArrayList<ApplicationInfoToShow> tmp = new ArrayList<>();
                    tmp.addAll(arrAppListToShow);
                    int i = 0;
                    // Inserts at the first unselected row: with rows [A selected, B selected, C],
                    // a selected D lands at index 2, giving [A, B, D, C]. If every row is
                    // selected, the loop ends with i equal to the size and D is appended.
                    for (i=0; i<tmp.size(); i++)
                    {
                        if (!tmp.get(i).isSelected())
                        {
                            arrAppListToShow.add(i, appInfo);
                            break;
                        }
                    }

                    if (i == tmp.size())
                        arrAppListToShow.add(appInfo);
                }
                else
                {
                    arrAppListToShow.add(0, appInfo);
                }
            }
            else
            {
                arrAppListToShow.add(appInfo);
            }

            applicationAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Reports whether a package is installed: a lookup that throws NameNotFoundException means it
     * is not.
     */
    private boolean havePackageName(String packageName)
    {
        try
        {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Opens the notification-listener settings screen; if starting it throws, the accessibility
     * settings screen is opened instead.
     */
    private void openNotificationListenerSettings()
    {
        try
        {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 0);
        }
        catch (Exception e)
        {
            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 0);
        }
    }

    /**
     * Shows the number of saved picks, or an empty label when there are none; with three saved
     * apps it shows "3". The null checks cover calls made before the view or the list is set.
     */
    private void countApp()
    {
        if (tvCount != null && arrAppList != null)
            tvCount.setText(arrAppList.size() > 0 ? String.valueOf(arrAppList.size()) : "");
    }
}
