/*
 * Builds the app list for the lock screen in the background and sends it in a local broadcast.
 * Apps already stored in AppLockManager come first, with icons loaded where the package is still
 * installed. Launcher activities that are not stored and not this app's own package follow, as new
 * AppLock items with label and icon. A receiver registered for the RECEIVER action gets the list
 * under the RECEIVER extra.
 */
package applocker.nt.masterapplock.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import applocker.nt.masterapplock.constants.AppConstant;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.models.AppLock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads all launchable apps in the background.
 */
public class LoadAppListService extends JobIntentService {

    /**
     * JobIntentService requires one fixed job id for each service class.
     */
    private static final int JOB_ID = 1000;

    public static final String RECEIVER = "receiver";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, LoadAppListService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        PackageManager pm = getPackageManager();
        Intent intentMain = new Intent(Intent.ACTION_MAIN, null);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);

        List<AppLock> allSortedApp = new ArrayList<>();

        final Map<String, AppLock> hashPackages = new HashMap<>();
        List<AppLock> allAppLock = AppLockManager.getInstance().getAllAppLock();

        for (AppLock appLock : allAppLock) {
            try {
                // Stored rows lack icons, so each is loaded from the PackageManager by package
                // name.
                appLock.setIconApp(pm.getApplicationIcon(appLock.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled app keeps its row, without an icon.
            }
            allSortedApp.add(appLock);
            // Stored package names go in this map so the launcher scan below skips apps that
            // already have a row.
            hashPackages.put(appLock.getPackageName(), appLock);
        }

        List<ResolveInfo> allInstalledApps = pm.queryIntentActivities(intentMain, 0);

        // Launcher activities come from ACTION_MAIN with CATEGORY_LAUNCHER, so apps without a
        // launcher entry are left out.
        for (ResolveInfo i : allInstalledApps) {
            ActivityInfo ai = i.activityInfo;
            if (hashPackages.containsKey(ai.packageName)) {
                continue;
            }
            if (ai.packageName.equals(AppConstant.PACKAGE_NAME)) {
                continue;
            }

            AppLock item = new AppLock();
            item.setAppName(i.loadLabel(pm).toString());
            item.setPackageName(ai.packageName);
            item.setIconApp(i.loadIcon(pm));
            allSortedApp.add(item);
        }

        // In-process broadcast: the list travels in the Intent as it is, icons included.
        Intent localIntent = new Intent(RECEIVER);
        // The cast holds because allSortedApp is created as an ArrayList.
        localIntent.putExtra(RECEIVER, (ArrayList<AppLock>) allSortedApp);
        LocalBroadcastManager.getInstance(LoadAppListService.this).sendBroadcast(localIntent);
    }
}
