package applocker.nt.masterapplock.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.adapters.AppInfoAdapter;
import applocker.nt.masterapplock.base.BaseActivity;
import applocker.nt.masterapplock.models.AppInfo;
import applocker.nt.masterapplock.widgets.HeaderItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Installed apps with the size of their package file, the user's apps first, then the system's,
 * each under a header that sticks to the top of the list. Returning reloads the list.
 */
public class AppManagerActivity extends BaseActivity implements AppInfoAdapter.DeleteCallback {
    private AppInfoAdapter appInfoAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    public boolean hasBack() {
        return true;
    }

    @Override
    public String setTitle() {
        return getString(R.string.app_manager);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        RecyclerView rcvApp = findViewById(R.id.rcv_list);
        rcvApp.setLayoutManager(new LinearLayoutManager(this));
        appInfoAdapter = new AppInfoAdapter(this, null);
        rcvApp.setAdapter(appInfoAdapter);
        // Headers have no button, so only a touch at the screen's right edge goes to the header.
        rcvApp.addItemDecoration(new HeaderItemDecoration(getResources().getDisplayMetrics().widthPixels, rcvApp, appInfoAdapter));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAction() {
        appInfoAdapter.setDeleteCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PackageManager packageManager = getPackageManager();
        List<AppInfo> userApps = new ArrayList<>(), systemApps = new ArrayList<>();
        userApps.add(header(R.string.header_user_apps));
        systemApps.add(header(R.string.header_system_apps));
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            AppInfo appInfo = new AppInfo();
            appInfo.setPackageName(info.packageName);
            appInfo.setAppName(packageManager.getApplicationLabel(info).toString());
            appInfo.setAppIcon(packageManager.getApplicationIcon(info));
            appInfo.setSizeApk(new File(info.sourceDir).length());
            appInfo.setSystem((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            (appInfo.isSystem() ? systemApps : userApps).add(appInfo);
        }
        userApps.addAll(systemApps);
        appInfoAdapter.updateData(userApps);
    }

    private AppInfo header(int nameId) {
        AppInfo header = new AppInfo();
        header.setHeader(true);
        header.setAppName(getString(nameId));
        return header;
    }

    @Override
    public void deleteApp(String pkName) {
        startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkName)));
    }
}
