package applocker.nt.masterapplock.activities;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.adapters.AppLockAdapter;
import applocker.nt.masterapplock.base.BaseActivity;
import applocker.nt.masterapplock.database.IntruderImageManager;
import applocker.nt.masterapplock.hiddenCameraHelper.HiddenCameraUtils;
import applocker.nt.masterapplock.interfaces.MainContract;
import applocker.nt.masterapplock.models.AppLock;
import applocker.nt.masterapplock.presenters.MainPresenter;
import applocker.nt.masterapplock.services.AppCheckServices;
import applocker.nt.masterapplock.services.BackgroundManager;
import applocker.nt.masterapplock.utils.LockPatternUtils;
import applocker.nt.masterapplock.widgets.IconChooseDialog;
import applocker.nt.masterapplock.widgets.LikeAppDialog;
import applocker.nt.masterapplock.widgets.LockPatternView;
import applocker.nt.masterapplock.widgets.LockPatternViewPattern;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher screen. With no pattern saved, the user draws one first; then the lock list shows
 * and the lock service starts.
 */
public class LaunchActivity extends BaseActivity implements MainContract.View, AppLockAdapter.FunctionAdvance {
    private static final int REQUEST_CAMERA = 1;
    private MainContract.Presenter presenter;
    private AppLockAdapter appLockAdapter;
    private IntruderImageManager intruderImageManager;
    private LockPatternUtils lockPatternUtils;
    private View lblPatternTip;
    private LockPatternView lockPatternView;
    private EditText edtSearch;
    private RecyclerView rcvApp;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean hasBack() {
        return false;
    }

    @Override
    public String setTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        lblPatternTip = findViewById(R.id.lbl_pattern_tip);
        lockPatternView = findViewById(R.id.lock_pattern_view);
        edtSearch = findViewById(R.id.edt_search);
        rcvApp = findViewById(R.id.rcv_app);
        rcvApp.setLayoutManager(new LinearLayoutManager(this));
        appLockAdapter = new AppLockAdapter(this, new ArrayList<>());
        appLockAdapter.setFunctionAdvance(this);
        rcvApp.setAdapter(appLockAdapter);
    }

    @Override
    protected void initData() {
        presenter = new MainPresenter(this);
        intruderImageManager = new IntruderImageManager(this);
        lockPatternUtils = new LockPatternUtils(this);
        if (lockPatternUtils.savedPatternExists()) {
            showAppList();
        } else {
            edtSearch.setVisibility(View.GONE);
            rcvApp.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initAction() {
        LockPatternViewPattern lockPatternViewPattern = new LockPatternViewPattern(lockPatternView);
        lockPatternViewPattern.setPatternListener(pattern -> {
            lockPatternUtils.saveLockPattern(pattern);
            showAppList();
        });
        lockPatternView.setOnPatternListener(lockPatternViewPattern);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                appLockAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showAppList() {
        lblPatternTip.setVisibility(View.GONE);
        lockPatternView.setVisibility(View.GONE);
        edtSearch.setVisibility(View.VISIBLE);
        rcvApp.setVisibility(View.VISIBLE);
        presenter.loadAppInfo(this, true);
        BackgroundManager.getInstance().init(this).startService(AppCheckServices.class);
        BackgroundManager.getInstance().init(this).startAlarmManager();
        askPermissions();
    }

    /**
     * The lock service reads usage stats, draws over other apps and takes intruder photos.
     */
    private void askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ((AppOpsManager) getSystemService(APP_OPS_SERVICE))
                .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
        if (!HiddenCameraUtils.canOverDrawOtherApps(this)) {
            HiddenCameraUtils.openDrawOverPermissionSetting(this);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            appLockAdapter.updatePermissionCamera(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void loadAppInfoSuccess(List<AppLock> appLocks) {
        appLockAdapter.updateData(appLocks, intruderImageManager.getTotalUnseen());
    }

    @Override
    protected void onResume() {
        super.onResume();
        appLockAdapter.updateTotalSeen(intruderImageManager.getTotalUnseen());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_rate) {
            new LikeAppDialog(this).showDialogRate();
            return true;
        }
        if (item.getItemId() == R.id.menu_app_manager) {
            startActivity(new Intent(this, AppManagerActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void intruderCallback() {
        startActivity(new Intent(this, IntruderActivity.class));
    }

    @Override
    public void disguiseLockCallback() {
        new IconChooseDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog).show();
    }

    @Override
    public void photoVaultCallback() {
        startActivity(new Intent(this, PhotoVaultActivity.class));
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
