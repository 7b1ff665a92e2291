/*
 * Runs a long-lived background service that polls every 800 ms for the app in the foreground,
 * shows a pattern unlock dialog when that app is locked, and dismisses the dialog when the user
 * leaves. The timer thread finds the package through isConcernedAppIsInForeground and then posts
 * the show or hide work to the main thread through an invisible overlay view. The static
 * currentApp and previousApp fields are shared between those steps and the screen on/off receiver.
 * When the dialog reports a failed unlock through takeCameraWhenError, the front camera starts and
 * takes a picture a second later. onImageCapture or onCameraError then stores the result and
 * releases the camera.
 */
package applocker.nt.masterapplock.services;

import android.Manifest;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import applocker.nt.masterapplock.constants.SpConstant;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.database.IntruderImageManager;
import applocker.nt.masterapplock.hiddenCameraHelper.CameraConfig;
import applocker.nt.masterapplock.hiddenCameraHelper.HiddenCameraService;
import applocker.nt.masterapplock.hiddenCameraHelper.HiddenCameraUtils;
import applocker.nt.masterapplock.hiddenCameraHelper.config.CameraFacing;
import applocker.nt.masterapplock.hiddenCameraHelper.config.CameraResolution;
import applocker.nt.masterapplock.interfaces.CameraHideCallback;
import applocker.nt.masterapplock.models.IntruderImage;
import applocker.nt.masterapplock.utils.DateTimeUtils;
import applocker.nt.masterapplock.utils.NotificationUtil;
import applocker.nt.masterapplock.utils.SpUtil;
import applocker.nt.masterapplock.widgets.PatternUnlockDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AppCheckServices extends HiddenCameraService implements CameraHideCallback {
    public static final String TAG = AppCheckServices.class.getName();

    /**
     * Package of the last locked app seen in the foreground. It is written only when
     * AppLockManager reports the package as locked, and it is also the package name saved with
     * intruder photos.
     */
    public static String currentApp = "";
    /**
     * Package for which the dialog was last shown. While it equals currentApp, later ticks do not
     * show the dialog again, and hideUnlockDialog clears it so the next entry shows the dialog
     * once more.
     */
    public static String previousApp = "";
    /**
     * Read from preferences in onCreate. When it is false, showUnlock does nothing, and
     * hideUnlockDialog only clears previousApp.
     */
    private boolean isPattern = true;
    private ImageView imageView;
    private Timer timer;
    private WindowManager windowManager;
    private ActivityManager manager;
    private ServiceReceiver serviceReceiver;
    private PatternUnlockDialog patternUnlockDialog;
    private Context context;
    private boolean lockAfterScreenOff;
    /**
     * True when the most recently used package is "android". While it is set, a tick that finds no
     * locked app leaves the dialog on screen instead of hiding it. A screen-off broadcast resets
     * it.
     */
    private boolean currentAndroid;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        // The Timer runs on its own background thread, first 800 ms after creation and then every
        // 800 ms, so onDestroy must cancel it.
        timer = new Timer(AppCheckServices.class.getSimpleName());
        timer.schedule(updateTask, 800, 800);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The view is never shown. Once it is attached as an overlay, its post() runs work on the
        // main thread, which is how the timer task shows and hides the dialog.
        imageView = new ImageView(this);
        imageView.setVisibility(View.GONE);
        WindowManager.LayoutParams layoutParams;
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY, and older versions
        // use TYPE_PHONE. FLAG_NOT_FOCUSABLE keeps the overlay from taking key input.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        layoutParams.x = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
        layoutParams.y = getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;
        // Adding an overlay window needs permission to draw over other apps, and removeView in
        // onDestroy undoes it.
        windowManager.addView(imageView, layoutParams);
        serviceReceiver = new ServiceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on/off broadcasts reach only receivers registered at runtime, so the receiver is
        // registered here and unregistered in onDestroy.
        registerReceiver(serviceReceiver, intentFilter);
        manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        lockAfterScreenOff = SpUtil.getInstance().getBoolean(SpConstant.RE_LOCK_AFTER_SCREEN_OFF, true);
        isPattern = SpUtil.getInstance().getBoolean(SpConstant.LOCK_TYPE_PATTERN, true);
        // The dialog is created up front here, and showUnlock and the screen-on branch create it
        // again if it is missing.
        if (isPattern) {
            patternUnlockDialog = new PatternUnlockDialog(context, lockAfterScreenOff, this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.createNotification(this);
        }
    }

    private TimerTask updateTask = new TimerTask() {

        @Override
        public void run() {
            // Example: the user opens locked package com.a, so a tick shows the dialog and sets
            // previousApp to com.a, and later ticks skip it. When the user goes home,
            // hideUnlockDialog clears previousApp, so reopening com.a shows the dialog again.
            if (isConcernedAppIsInForeground()) {//the app is in foreground
                if (imageView != null) {
                    imageView.post(() -> {
                        // The check runs inside the posted runnable, so it uses the field values
                        // current when the main thread runs it, not those of the tick.
                        if (!currentApp.matches(previousApp)) {
                            showUnlock();
                        }
                    });
                }
            } else {
                // When the newest usage record belongs to the "android" package, the dialog is
                // kept on screen rather than dismissed.
                if (!currentAndroid) {
                    if (imageView != null) {
                        imageView.post(AppCheckServices.this::hideUnlockDialog);
                    }
                }
            }
        }
    };

    private void showUnlock() {
        if (isPattern) {
            if (patternUnlockDialog == null) {
                patternUnlockDialog = new PatternUnlockDialog(context, lockAfterScreenOff, this);
            }
            patternUnlockDialog.showUnlockDialog();
            // previousApp is recorded only after the dialog has actually been shown, so with
            // isPattern false every tick tries again.
            previousApp = currentApp;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }

    private void hideUnlockDialog() {
        previousApp = "";
        if (isPattern) {
            if (patternUnlockDialog != null && patternUnlockDialog.isShowing()) {
                patternUnlockDialog.dismiss();
            }
        }
    }

    public boolean isConcernedAppIsInForeground() {
        if (manager == null) {
            manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        }
        // Before Lollipop, the top activity of the first running task gives the foreground
        // package. currentApp changes only when that package is locked.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(5);
            if (tasks.size() > 0) {
                ComponentName forgroundActivity = tasks.get(0).topActivity;
                if(AppLockManager.getInstance().isLocking(forgroundActivity.getPackageName(), lockAfterScreenOff)){
                    currentApp = forgroundActivity.getPackageName();
                    return true;
                }
            }
        } else if (manager != null && manager.getRunningAppProcesses() != null) {
            final ActivityManager.RunningAppProcessInfo currentProcess = manager.getRunningAppProcesses().get(0);
            String currentApp = currentProcess.processName;
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Daily buckets from time 0 up to now cover every package with recorded usage.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
            if (appList != null) {
                // Entries are keyed by their last-used time, so lastKey() gives the most recently
                // used package. When two entries share a time, the one later in the list replaces
                // the earlier one.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    currentAndroid = currentApp.equals("android");
                } else {
                    Log.d(TAG, "isEmpty Yes");
                    currentApp = "";
                    currentAndroid = false;
                }
            }
            // The local variable shadows the static field, so the static currentApp is updated
            // only when the detected package is locked.
            if(AppLockManager.getInstance().isLocking(currentApp, lockAfterScreenOff)){
                AppCheckServices.currentApp = currentApp;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.cancelNotification(this);
        }
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (windowManager != null && imageView != null) {
            // The overlay view is removed before the dialog is hidden, and hideUnlockDialog also
            // clears previousApp.
            windowManager.removeView(imageView);
        }
        hideUnlockDialog();
    }

    public class ServiceReceiver extends BroadcastReceiver {
        public ServiceReceiver() {
        }

        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    // On screen-off, the dialog is dismissed and the system-package hold is
                    // dropped. If re-locking after screen-off is enabled, AppLockManager's
                    // temporary lock state is reset.
                    currentAndroid = false;
                    hideUnlockDialog();
                    if (lockAfterScreenOff) {
                        AppLockManager.getInstance().resetAppLockTemp();
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                    // On screen-on, the dialog is recreated only if it is missing, so an existing
                    // dialog is kept and reused.
                    if (patternUnlockDialog == null) {
                        patternUnlockDialog = new PatternUnlockDialog(AppCheckServices.this, lockAfterScreenOff, AppCheckServices.this);
                    } else {
                        Log.e("aaa", "Dialog no null");
                    }
                    break;
            }
        }
    }

    @Override
    public void onImageCapture(@NonNull File imageFile) {
        try {
            IntruderImage intruderImage = new IntruderImage();
            intruderImage.setPackageName(currentApp);
            intruderImage.setPathImage(imageFile.getPath());
            intruderImage.setTime(DateTimeUtils.getCurrentDateFormat());
            intruderImage.setSeen(false);
            intruderImage.save();

            IntruderImageManager intruderImageManager = new IntruderImageManager(context);
            ShortcutBadger.applyCount(context, intruderImageManager.getTotalUnseen());
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
        } finally {
            // The camera is released after the record is saved, or after a step fails.
            finishCamera();
        }
    }

    @Override
    public void onCameraError(int errorCode) {
        // Each known error shows a toast with its literal key. For a missing overlay permission,
        // the settings screen opens instead of a toast.
        switch (errorCode) {
            case ERROR_CAMERA_OPEN_FAILED:
                Toast.makeText(this, "error_cannot_open", Toast.LENGTH_LONG).show();
                break;
            case ERROR_IMAGE_WRITE_FAILED:
                Toast.makeText(this, "error_cannot_write", Toast.LENGTH_LONG).show();
                break;
            case ERROR_CAMERA_PERMISSION_NOT_AVAILABLE:
                Toast.makeText(this, "error_cannot_get_permission", Toast.LENGTH_LONG).show();
                break;
            case ERROR_DOES_NOT_HAVE_FRONT_CAMERA:
                Toast.makeText(this, "error_not_having_camera", Toast.LENGTH_LONG).show();
                break;
            case ERROR_DOES_NOT_HAVE_OVERDRAW_PERMISSION:
                HiddenCameraUtils.openDrawOverPermissionSetting(this);
                break;
        }
        // The camera is released after every error code, including ones not listed in the switch.
        finishCamera();
    }

    @Override
    public void takeCameraWhenError() {
        // The camera starts only when the camera permission is granted and the app can draw over
        // other apps. Otherwise the user gets a toast or the overlay settings screen.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (HiddenCameraUtils.canOverDrawOtherApps(this)) {
                CameraConfig cameraConfig = new CameraConfig()
                        .getBuilder(this)
                        .setCameraFacing(CameraFacing.FRONT_FACING_CAMERA)
                        .setImageRotation(270)
                        .setCameraResolution(CameraResolution.LOW_RESOLUTION)
                        .setImageFormat(545)
                        .setCameraFocus(0)
                        .build();

                startCamera(cameraConfig);
                // Handler() binds to the calling thread's looper, so this must be called from a
                // thread that has one. The picture is taken 1000 ms after startCamera.
                new Handler().postDelayed(this::takePicture, 1000);
            } else {
                HiddenCameraUtils.openDrawOverPermissionSetting(this);
            }
        } else {
            Toast.makeText(this, "Camera permission not available", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean moveFile(String inputPath, String outputPath, String fileNameLock) {

        File dir = new File(outputPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(inputPath);
        File newFile = new File(outputPath, fileNameLock);
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.renameTo(newFile);
    }
}
