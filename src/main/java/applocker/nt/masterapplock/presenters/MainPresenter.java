package applocker.nt.masterapplock.presenters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.interfaces.MainContract;
import applocker.nt.masterapplock.models.AppLock;
import applocker.nt.masterapplock.services.LoadAppListService;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps through LoadAppListService and hands them to the view, with the function row
 * and a header over the locked and over the other apps when asked.
 */
public class MainPresenter implements MainContract.Presenter {
    private final MainContract.View view;
    private Context context;
    private boolean isHeaderOrFunction;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            List<AppLock> appLocks = (List<AppLock>) intent.getSerializableExtra(LoadAppListService.RECEIVER);
            view.loadAppInfoSuccess(isHeaderOrFunction ? addHeaderAndFunction(appLocks) : appLocks);
        }
    };

    public MainPresenter(MainContract.View view) {
        this.view = view;
    }

    @Override
    public void loadAppInfo(Context context, boolean isHeaderOrFunction) {
        this.isHeaderOrFunction = isHeaderOrFunction;
        if (this.context == null) {
            this.context = context;
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(LoadAppListService.RECEIVER));
        }
        LoadAppListService.enqueueWork(context, new Intent());
    }

    @Override
    public void loadLockAppInfo(Context context) {
        view.loadAppInfoSuccess(AppLockManager.getInstance().getAllAppLock());
    }

    /**
     * The stored, locked apps come first, so a header goes where the locked state changes.
     */
    private List<AppLock> addHeaderAndFunction(List<AppLock> appLocks) {
        List<AppLock> rows = new ArrayList<>();
        AppLock function = new AppLock();
        function.setFunction(true);
        rows.add(function);
        Boolean section = null;
        for (AppLock appLock : appLocks) {
            if (section == null || section != appLock.isLocked()) {
                section = appLock.isLocked();
                AppLock header = new AppLock();
                header.setHeader(true);
                header.setAppName(context.getString(section ? R.string.header_locked : R.string.header_apps));
                rows.add(header);
            }
            rows.add(appLock);
        }
        return rows;
    }

    @Override
    public void onDestroy() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
