/*
 * Lets the user pick an installed app and then a server for it, and returns the result to the
 * calling activity. onCreate shows a grid with a loading view and starts a background thread that
 * queries launcher activities. The thread keeps those whose package holds the INTERNET permission,
 * sorts them by label and swaps them into the adapter on the UI thread. Tapping an app opens a
 * server dialog built from the list stored in VpnStatus. Choosing a server records the pair
 * through ApplicationHelper.addApp, returns its result as the id extra with RESULT_OK and closes
 * the screen.
 */
package com.valtavo.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.net.vpn.southvpn.R;
import com.valtavo.database.ApplicationHelper;
import com.valtavo.database.LocationDetail;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class SettingsAllowedApps extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private VpnProfile vpnProfile;
    private AppListAdapter appAdapter;
    private GridView appGrid;
    private View loadingView;

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The adapter's items are ActivityInfo objects, so the cast matches what getItem returns.
        ActivityInfo app = (ActivityInfo) adapter.getItemAtPosition(position);
        // No dialog opens until a server list has been stored in VpnStatus; only the first entry's
        // servers are offered, as on the main screen.
        if (VpnStatus.getLocations() != null)
            showServerPickerForApp(app.packageName, VpnStatus.getLocations().getData().get(0).getData());
    }

    public void showServerPickerForApp(String packageName, ArrayList<LocationDetail> servers) {
        if (servers == null) return;

        String[] mListTitle = new String[servers.size()];
        for (int i = 0; i < servers.size(); i++)
            mListTitle[i] = servers.get(i).getCountryLong();

        // Get list Location
        new AlertDialog.Builder(this)
                .setAdapter(new LocationListAdapter(this, servers), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // The value addApp returns is sent back unchanged as the id extra. The
                        // activity finishes right after, so one app-server pair is added per
                        // visit.
                        intent.putExtra("id", ApplicationHelper.addApp(SettingsAllowedApps.this, packageName, servers.get(which)));
                        setResult(Activity.RESULT_OK, intent);
                        SettingsAllowedApps.this.finish();
                    }
                })
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.select_app);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.allowed_application_layout);

        appGrid = findViewById(R.id.list_app);
        loadingView = findViewById(R.id.list_loading);
        // vpnProfile is never assigned before this point, so the adapter receives the field's
        // current null value.
        appAdapter = new AppListAdapter(this, vpnProfile);
        appGrid.setAdapter(appAdapter);
        appGrid.setOnItemClickListener(this);


        // Package queries, permission checks and sorting run on this thread; only the final swap
        // touches views, and loadApps posts it back to the UI thread.
        Thread loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                appAdapter.loadApps(SettingsAllowedApps.this);
            }
        });
        loadThread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes the screen; super is still called for every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter listing the launchable apps that hold the INTERNET permission.
     */
    class AppListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * loadedApps and apps point to the same list: both start as one empty Vector and are
         * replaced together.
         */
        private Vector<ActivityInfo> loadedApps;
        private Vector<ActivityInfo> apps;
        private final PackageManager packageManager;

        /**
         * Starts with an empty list so the grid can be attached before loadApps finishes.
         */
        AppListAdapter(Context context, VpnProfile vpnProfile) {

            packageManager = context.getPackageManager();

            SettingsAllowedApps.this.vpnProfile = vpnProfile;

            inflater = LayoutInflater.from(context);
            loadedApps = new Vector<>();
            apps = loadedApps;
        }

        @SuppressWarnings("unchecked")
        private void loadApps(Activity context) {

            // Only activities with ACTION_MAIN and CATEGORY_LAUNCHER are found, so a package with
            // several launcher entries appears once per entry.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resInfos = packageManager.queryIntentActivities(mainIntent, 0);


            List<ActivityInfo> tmpApps = new ArrayList<>();

            for (ResolveInfo resInfo : resInfos)
                tmpApps.add(resInfo.activityInfo);

            Vector<ActivityInfo> resultApps = new Vector<>();

            for (ActivityInfo info : tmpApps) {
                // Only apps that declare INTERNET are kept.
                if (packageManager.checkPermission(Manifest.permission.INTERNET, info.packageName) == PackageManager.PERMISSION_GRANTED)
                    resultApps.add(info);
            }

            try {
                // If sorting throws, the exception is logged and the list keeps the order in which
                // the activities were found.
                Collections.sort(resultApps, new PackageItemInfo.DisplayNameComparator(packageManager));
            } catch (Exception e) {
                DebugLog.logException(this, e);
            }
            // Both references are replaced with the new list on the UI thread, right before the
            // change notice, so a getCount called during loading still sees the earlier empty list.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadedApps = resultApps;
                    apps = resultApps;
                    AppListAdapter.this.notifyDataSetChanged();
                    // The loading view is hidden and the grid shown only once the filtered list is
                    // in place.
                    loadingView.setVisibility(View.GONE);
                    appGrid.setVisibility(View.VISIBLE);
                }
            });
        }

        public int getCount() {
            return apps.size();
        }

        public Object getItem(int position) {
            return apps.get(position);
        }

        public long getItemId(int position) {
            // The id is the package name's hash, so two entries from the same package share an id.
            return apps.get(position).packageName.hashCode();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            AppViewHolder viewHolder = AppViewHolder.getViewHolder(inflater, convertView, parent);


            viewHolder.info = apps.get(position);

            ActivityInfo entry = apps.get(position);

            CharSequence label = entry.loadLabel(packageManager);
            // An app with an empty label is shown by its package name instead.
            if (TextUtils.isEmpty(label))
                label = entry.packageName;

            viewHolder.titleView.setText(label);
            viewHolder.iconView.setImageDrawable(entry.loadIcon(packageManager));
            return viewHolder.rootView;
        }
    }


    static class AppViewHolder {
        View rootView;
        TextView titleView;
        ImageView iconView;
        ActivityInfo info;


        /**
         * When no view is passed in, it inflates item_app_launcher and tags it with a new holder;
         * otherwise it reuses the holder stored in the passed view's tag, so convertView must come
         * from this method.
         */
        static AppViewHolder getViewHolder(LayoutInflater inflater, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_app_launcher, parent, false);

                AppViewHolder viewHolder = new AppViewHolder();
                viewHolder.rootView = convertView;

                viewHolder.titleView = convertView.findViewById(R.id.item_app_launcher_title);
                viewHolder.iconView = convertView.findViewById(R.id.item_app_launcher_icon);

                convertView.setTag(viewHolder);
                return viewHolder;
            } else {
                return (AppViewHolder) convertView.getTag();
            }
        }
    }
}
