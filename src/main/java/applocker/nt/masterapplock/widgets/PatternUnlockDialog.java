/*
 * Shows a full-screen lock window over other apps that asks for the saved pattern before the app
 * in AppCheckServices.currentApp can be used. The window cannot be cancelled. showUnlockDialog
 * resets the error count, fills in that app's icon and name, and shows the window. The pattern
 * listener built in initView then either records the unlock and dismisses, or counts the failure.
 * A failure may ask the callback for a camera capture, and from the fifth failure on it locks
 * input for 30 seconds.
 */
package applocker.nt.masterapplock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.constants.SpConstant;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.interfaces.CameraHideCallback;
import applocker.nt.masterapplock.services.AppCheckServices;
import applocker.nt.masterapplock.utils.ConfirmUtil;
import applocker.nt.masterapplock.utils.LockPatternUtils;
import applocker.nt.masterapplock.utils.SpUtil;

public class PatternUnlockDialog extends Dialog {
    private Context context;
    private ImageView imgApp;
    private TextView lblUnlockText, lblUnlockFailTip;
    private RelativeLayout unLockLayout;
    private PackageManager packageManager;
    /**
     * Counts wrong patterns since the dialog was last shown. It is reset only in showUnlockDialog,
     * so it keeps rising across lockout countdowns.
     */
    private int countError;
    /**
     * Only decides whether a successful unlock shows a toast saying the app will lock again once
     * the screen turns off.
     */
    private boolean lockAfterScreenOff;
    private CameraHideCallback callback;

    public PatternUnlockDialog(@NonNull Context context, boolean lockAfterScreenOff,CameraHideCallback callback) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.lockAfterScreenOff = lockAfterScreenOff;
        packageManager = context.getPackageManager();
        this.callback = callback;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gesture_unlock, null, false);
        LockPatternView lockPatternView = view.findViewById(R.id.unlock_lock_view);
        lockPatternView.setLineColorRight(0x80FFFFFF);
        unLockLayout = view.findViewById(R.id.unlock_layout);
        imgApp = view.findViewById(R.id.unlock_icon);
        lblUnlockText = view.findViewById(R.id.unlock_text);
        lblUnlockFailTip = view.findViewById(R.id.unlock_fail_tip);
        LockPatternUtils lockPatternUtils = new LockPatternUtils(context);
        LockPatternViewPattern lockPatternViewPattern = new LockPatternViewPattern(lockPatternView);
        lockPatternViewPattern.setPatternListener(patternList -> {
            if (lockPatternUtils.checkPattern(patternList)) {
                AppLockManager.getInstance().updateUnlockTemp(AppCheckServices.currentApp);
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                PatternUnlockDialog.this.dismiss();
                if(lockAfterScreenOff) {
                    ConfirmUtil.toastMessage(context,"This app will be locked immediately after screen closed.");
                }
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                countError++;
                lblUnlockFailTip.setText(context.getString(R.string.password_error_count));
                cleanPattern(lockPatternView);
                // Intruder capture defaults to on, with one allowed miss. The check uses equality,
                // so with the default of 1 the callback fires once, on the second wrong pattern,
                // and not on later ones.
                boolean isIntruder = SpUtil.getInstance().getBoolean(SpConstant.INTRUDER_ACTIVE, true);
                int intruderNumberChances = SpUtil.getInstance().getInt(SpConstant.INTRUDER_NUMBER_CHANCES, 1);
                if (isIntruder && countError == intruderNumberChances + 1 && callback != null) {
                    callback.takeCameraWhenError();
                }

                // From the fifth wrong pattern on, every failure starts a 30-second lockout. Input
                // is disabled while it runs, so the next failure can only come after the countdown
                // ends.
                if (countError > 4) {
                    processErrorUnlock(lockPatternView,lblUnlockFailTip);
                }

            }
        });

        lockPatternView.setOnPatternListener(lockPatternViewPattern);
        lockPatternView.setTactileFeedbackEnabled(true);
        // From Android O on, windows over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Neither touching outside nor the back key can close the dialog; the key listener below
        // takes over key handling.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setType(type);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(view);
        getWindow().setGravity(Gravity.CENTER);
        // Returning true consumes every key event. On release, back sends the user to the home
        // screen rather than into the locked app.
        setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            return true;
        });

    }

    private void cleanPattern(LockPatternView lockPatternView) {
        // Clears the drawn pattern 300 ms later, so the wrong-pattern display stays visible
        // briefly.
        new Handler().postDelayed(lockPatternView::clearPattern, 300);
    }

    private void processErrorUnlock(LockPatternView lockPatternView, TextView lblUnlockFailTip) {
        int timeCountDown = 30;
        String templateErrorUnlockLastTime = context.getResources().getString(R.string.try_again_unlock_last_time);
        // Ticks every second for 30 seconds and shows the seconds left plus one. A tick with
        // 29,400 ms left shows 30, and one with 400 ms left shows 1 rather than 0.
        new CountDownTimer((timeCountDown * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                lblUnlockFailTip.setText(String.format(templateErrorUnlockLastTime, String.valueOf((millisUntilFinished / 1000) + 1)));
                if (lockPatternView.isEnableInput()) {
                    lockPatternView.disableInput();
                }
            }

            @Override
            public void onFinish() {
                // Restores the normal hint and re-enables input once the countdown ends.
                lblUnlockFailTip.setText(context.getString(R.string.password_gestrue_tips));
                if (!lockPatternView.isEnableInput()) {
                    lockPatternView.enableInput();
                }
            }
        }.start();
    }

    public void showUnlockDialog() {
        // Does nothing while already showing, so a repeated call cannot reset the error count
        // mid-attempt.
        if (!isShowing()) {
            countError = 0;
            ApplicationInfo applicationInfo;
            try {
                // GET_UNINSTALLED_PACKAGES also finds apps removed with their data kept. If the
                // package is not found, the previous icon and text stay and the dialog is still
                // shown.
                applicationInfo = packageManager.getApplicationInfo(AppCheckServices.currentApp, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (applicationInfo != null) {
                    Drawable img = packageManager.getApplicationIcon(applicationInfo);
                    String title = packageManager.getApplicationLabel(applicationInfo).toString();
                    imgApp.setImageDrawable(img);
                    lblUnlockText.setText(title);
                    lblUnlockFailTip.setText(context.getString(R.string.password_gestrue_tips));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            show();
        }
    }


}
