/*
 * Runs as a sticky background service that polls every 800 ms for which package is in the
 * foreground and covers it with a full-screen pattern-lock dialog when AppLockManager reports that
 * package as locked. The timer task decides, and the work is posted to the main thread through an
 * invisible overlay view. Wrong patterns are counted; past a configured count the front camera
 * takes a photo, and from the fifth wrong try input is blocked for 30 seconds. A screen on/off
 * receiver rebuilds or hides the dialog and can reset temporary unlocks, and each captured photo
 * is saved as an IntruderImage record that updates the launcher badge.
 */
package applocker.nt.masterapplock.services;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.constants.SpConstant;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.database.IntruderImageManager;
import applocker.nt.masterapplock.hiddenCameraHelper.CameraConfig;
import applocker.nt.masterapplock.hiddenCameraHelper.HiddenCameraService;
import applocker.nt.masterapplock.hiddenCameraHelper.HiddenCameraUtils;
import applocker.nt.masterapplock.hiddenCameraHelper.config.CameraFacing;
import applocker.nt.masterapplock.hiddenCameraHelper.config.CameraResolution;
import applocker.nt.masterapplock.models.IntruderImage;
import applocker.nt.masterapplock.utils.ConfirmUtil;
import applocker.nt.masterapplock.utils.DateTimeUtils;
import applocker.nt.masterapplock.utils.LockPatternUtils;
import applocker.nt.masterapplock.utils.NotificationUtil;
import applocker.nt.masterapplock.utils.SpUtil;
import applocker.nt.masterapplock.widgets.LockPatternView;
import applocker.nt.masterapplock.widgets.LockPatternViewPattern;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AppCheckServices4  extends HiddenCameraService{
    public static final String TAG = AppCheckServices4.class.getName();
    /**
     * Package of the locked app found by the last poll; static and shared by the timer, the
     * pattern listener and onImageCapture, which saves it as the photo's package.
     */
    public static String currentApp = "";
    /**
     * Package the dialog was last shown for, so that later polls of the same app do not reopen it;
     * hideUnlockDialog clears it to empty.
     */
    public static String previousApp = "";

    private Context context;
    private Timer timer;
    private Dialog dialog;
    private ImageView imageView;
    private ImageView imgApp;
    private TextView lblUnlockText;
    private TextView lblUnlockFailTip;
    private RelativeLayout unLockLayout;
    /**
     * Wrong patterns since the dialog was last shown; showUnlockDialog resets it to 0.
     */
    private int countError;

    private ServiceReceiver serviceReceiver;
    /**
     * Read once in onCreate, with true as the default; ServiceReceiver reads the same preference
     * again on each screen-off.
     */
    private boolean lockAfterScreenOff;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        lockAfterScreenOff = SpUtil.getInstance().getBoolean(SpConstant.RE_LOCK_AFTER_SCREEN_OFF, true);
        packageManager = getPackageManager();

        timer = new Timer("AppCheckServices");
        // Polling starts before the overlay view and dialog exist; the task checks imageView for
        // null and only posts work, so early runs do nothing on screen.
        timer.schedule(updateTask, 800, 800);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Invisible view added to the window only as a handle whose post() runs code on the main
        // thread, because the Timer calls run() on its own thread.
        imageView = new ImageView(this);
        imageView.setVisibility(View.GONE);

        // Android O and later require TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // versions use TYPE_PHONE.
        int layoutParamsType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        localLayoutParams.gravity =  Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        localLayoutParams.x = getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2;
        localLayoutParams.y = getApplicationContext().getResources().getDisplayMetrics().heightPixels / 2;

        windowManager.addView(imageView, localLayoutParams);

        serviceReceiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(serviceReceiver, filter);
        manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Builds the dialog eagerly, so the first locked app found does not wait for inflation.
        initDialog();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtil.createNotification(this);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system restart the service after killing it, so the polling
        // resumes.
        return START_STICKY;
    }

    private TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {
            if (isConcernedAppIsInForeground()) {
                if (imageView != null) {
                    imageView.post(() -> {
                        // Shows the dialog only when the locked package differs from previousApp;
                        // after showing, previousApp is set so the 800 ms polls do not call show()
                        // again for the same app.
                        if(!currentApp.matches(previousApp)) {
                            showUnlockDialog();
                            previousApp = currentApp;
                        }
                        else{
                            Log.d("AppCheckSErvice", "currentApp matches previous App");
                        }
                    });
                }
            } else {
                // When the system package "android" is on top (see isConcernedAppIsInForeground),
                // the dialog is left as it is instead of being hidden.
                if (!currentAndroid) {
                    if (imageView != null) {
                        imageView.post(AppCheckServices4.this::hideUnlockDialog);
                    }
                }
            }
        }
    };

    private void takeCameraWhenError() {
        // Needs both the camera permission and the draw-over-apps permission; without the latter
        // it opens that settings screen, and without the camera permission it only shows a toast.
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

                // takePicture runs one second after startCamera; the result arrives later in
                // onImageCapture or onCameraError.
                new Handler().postDelayed(AppCheckServices4.this::takePicture, 1000);
            } else {
                //Open settings to grant permission for "Draw other apps".
                HiddenCameraUtils.openDrawOverPermissionSetting(this);
            }
        } else {
            Toast.makeText(this, "Camera permission not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void initDialog() {
        if (context == null) {
            context = this.getApplicationContext();
        }

        int layoutId = R.layout.dialog_gesture_unlock;

        // Inflated with no parent, so the dialog's setLayout call below sets the size.
        View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        LockPatternView lockPatternView = view.findViewById(R.id.unlock_lock_view);
        lockPatternView.setLineColorRight(0x80ffffff);

        unLockLayout = view.findViewById(R.id.unlock_layout);
        imgApp = view.findViewById(R.id.unlock_icon);
        lblUnlockText = view.findViewById(R.id.unlock_text);
        lblUnlockFailTip = view.findViewById(R.id.unlock_fail_tip);

        LockPatternUtils lockPatternUtils = new LockPatternUtils(this);
        LockPatternViewPattern lockPatternViewPattern = new LockPatternViewPattern(lockPatternView);
        lockPatternViewPattern.setPatternListener((chosenPattern) -> {
            // A correct pattern records a temporary unlock for currentApp and dismisses the
            // dialog. previousApp stays set, so the timer does not reopen the dialog while that
            // app stays on top.
            if (lockPatternUtils.checkPattern(chosenPattern)) {
                // Update temp
                AppLockManager.getInstance().updateUnlockTemp(currentApp);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                dialog.dismiss();
                if (lockAfterScreenOff) {
                    ConfirmUtil.toastMessage(context, "This app will be locked immediately after screen closed.");
                }
            } else {
                /* Passcode wrong */
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                countError++;
                lblUnlockFailTip.setText(getString(R.string.password_error_count));
                cleanPattern(lockPatternView);

                // Photo rule: with the defaults (active, 1 chance) the photo is taken on the
                // second wrong pattern, since countError must equal countChances + 1; it fires
                // once per dialog showing because countError only grows until showUnlockDialog
                // resets it.
                boolean isTakeCameraWhenError = SpUtil.getInstance().getBoolean(SpConstant.INTRUDER_ACTIVE, true);
                int countChances = SpUtil.getInstance().getInt(SpConstant.INTRUDER_NUMBER_CHANCES, 1);

                if (isTakeCameraWhenError) {
                    if (countError == countChances + 1) {
                        takeCameraWhenError();
                    }
                }

                // From the fifth wrong pattern on, each further failure starts another 30-second
                // lockout in processErrorUnlock.
                if (countError > 4) {
                    this.processErrorUnlock(lockPatternView, lblUnlockFailTip);
                }
            }
        });
        lockPatternView.setOnPatternListener(lockPatternViewPattern);
        lockPatternView.setTactileFeedbackEnabled(true);

        int layoutParamsType = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // Same overlay window types as onCreate, so a dialog with only an application context can
        // appear above other apps; it cannot be cancelled by touch or by the system back handling.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setType(layoutParamsType);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Every key is consumed by returning true; Back on release sends the user to the home
        // screen, and FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from a service.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                // Show home screen when press Back button
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            return true;
        });
    }

    /**
     * Blocks pattern input for 30 seconds, showing the seconds left each second and restoring the
     * tip text and input when done.
     */
    private void processErrorUnlock(LockPatternView lockPatternView, TextView textError) {
        String tryLast = getResources().getString(R.string.try_again_unlock_last_time);

        new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the seconds up, e.g. 29,500 ms left gives 29 + 1 = 30, so the count reads
                // 30 down to 1, never 0.
                textError.setText(String.format(tryLast, String.valueOf(millisUntilFinished / 1000 + 1)));
                if (lockPatternView.isEnableInput()) {
                    lockPatternView.disableInput();
                }
            }

            @Override
            public void onFinish() {
                textError.setText(getString(R.string.password_gestrue_tips));
                if (!lockPatternView.isEnableInput()) {
                    lockPatternView.enableInput();
                }
            }
        }.start();
    }

    /**
     * Resets the error count, fills the dialog with the locked app's icon and label, then shows
     * it. If the package lookup fails, the dialog still shows with the previous app's icon and
     * label.
     */
    private void showUnlockDialog() {
        countError = 0;

        if (dialog == null) {
            initDialog();
        }

        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(currentApp, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                Drawable iconApp = packageManager.getApplicationIcon(appInfo);
                String nameApp = packageManager.getApplicationLabel(appInfo).toString();
                imgApp.setImageDrawable(iconApp);
                lblUnlockText.setText(nameApp);
                lblUnlockFailTip.setText(getString(R.string.password_gestrue_tips));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        dialog.show();
    }

    private void cleanPattern(LockPatternView lockPatternView) {
        // Clears the drawn pattern after 300 ms, long enough for the wrong-pattern display to be
        // seen.
        new Handler().postDelayed(lockPatternView::clearPattern, 300);
    }

    void hideUnlockDialog() {
        // Clearing previousApp lets the next poll show the dialog again, even for the same app.
        previousApp = "";
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ActivityManager manager;
    /**
     * True while the last usage-stats lookup found the "android" system package on top; the
     * screen-off receiver resets it.
     */
    private boolean currentAndroid;
    private WindowManager windowManager;
    private PackageManager packageManager;

    /**
     * Returns true and stores the package in currentApp when the top package is locked. Before
     * Lollipop it reads the top task's activity; from Lollipop on it uses usage statistics, which
     * need usage-access permission.
     */
    public boolean isConcernedAppIsInForeground() {
        if (manager == null) {
            manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        }

        String topPackageName = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(5);
            if (task.size() > 0) {
                ComponentName componentInfo = task.get(0).topActivity;
                if (AppLockManager.getInstance().isLocking(componentInfo.getPackageName(), lockAfterScreenOff)) {
                    currentApp = componentInfo.getPackageName();
                    return true;
                }
            }

        } else {
            if (manager != null && manager.getRunningAppProcesses() != null) {

                ActivityManager.RunningAppProcessInfo currentInfo = manager.getRunningAppProcesses().get(0);
                // The first running process name is the fallback top package if the usage-stats
                // query returns null.
                topPackageName = currentInfo.processName;

                UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                //Usagestats queries
                List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);

                if (stats != null) {
                    SortedMap<Long, UsageStats> runningTask = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : stats) {
                        // Keyed by last-used time, so the TreeMap orders packages oldest to
                        // newest; two packages with the same time keep only the later entry.
                        runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                    }

                    if (!runningTask.isEmpty()) {
                        topPackageName = runningTask.get(runningTask.lastKey()).getPackageName();
                        currentAndroid = topPackageName.equals("android");

                    } else {
                        topPackageName = "";
                        currentAndroid = false;
                        Log.d(TAG, "isEmpty Yes");
                    }
                }

                // isLocking receives lockAfterScreenOff along with the package; an empty package
                // is passed through to the same check.
                if (AppLockManager.getInstance().isLocking(topPackageName, lockAfterScreenOff)) {
                    currentApp = topPackageName;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Teardown: notification, receiver, timer, overlay view, then dialog. Cancelling the timer
        // stops further polls from posting dialog work.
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
            windowManager.removeView(imageView);
        }

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the output folder if needed, creates an empty target file, then renames the source
     * onto it; returns the renameTo result, so false means the move did not happen.
     */
    private boolean moveFile(String inputPath, String outputPath, String inputFile) {
        File dir = new File(outputPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File srcFile = new File(inputPath);
        File result = new File(outputPath, inputFile);
        if (!result.exists()) {
            try {
                result.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return srcFile.renameTo(result);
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

            // update unseen to Badge Icon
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
        // Error codes with no case here show nothing, but the camera is still released after the
        // switch.
        switch (errorCode) {
            case ERROR_CAMERA_OPEN_FAILED:
                //Camera open failed.
                Toast.makeText(this, "error_cannot_open", Toast.LENGTH_LONG).show();
                break;
            case ERROR_IMAGE_WRITE_FAILED:
                //Image write failed.
                Toast.makeText(this, "error_cannot_write", Toast.LENGTH_LONG).show();
                break;
            case ERROR_CAMERA_PERMISSION_NOT_AVAILABLE:
                //camera permission is not available
                Toast.makeText(this, "error_cannot_get_permission", Toast.LENGTH_LONG).show();
                break;
            case ERROR_DOES_NOT_HAVE_OVERDRAW_PERMISSION:
                //No "Draw over other app" permission: open its settings.
                HiddenCameraUtils.openDrawOverPermissionSetting(this);
                break;
            case ERROR_DOES_NOT_HAVE_FRONT_CAMERA:
                Toast.makeText(this, "error_not_having_camera", Toast.LENGTH_LONG).show();
                break;
        }
        finishCamera();
    }

    /**
     * Inner class so it can reach the dialog and the lock state; registered in onCreate and
     * unregistered in onDestroy.
     */
    public class ServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, @NonNull Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    if (dialog == null) {
                        // Rebuilds the dialog on screen-on only if it does not exist yet.
                        initDialog();
                    } else {
                        Log.e("aaa", "Dialog no null");
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // On screen-off the dialog is hidden and previousApp cleared, so the next
                    // locked app seen after screen-on shows it again.
                    currentAndroid = false;
                    hideUnlockDialog();
                    boolean isResetLock = SpUtil.getInstance().getBoolean(SpConstant.RE_LOCK_AFTER_SCREEN_OFF, true);
                    if (isResetLock) {
                        // Reset app lock to lock
                        AppLockManager.getInstance().resetAppLockTemp();
                    }
                    break;
            }
        }
    }
}
