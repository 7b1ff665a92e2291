package applocker.nt.masterapplock.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.models.AppLock;
import applocker.nt.masterapplock.utils.LockPatternUtils;
import applocker.nt.masterapplock.widgets.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Robolectric leaves undone, and what a user's finger and eyes do.
 */
public class Host {
    /**
     * Runs the LoadAppListService work that the app enqueued, as the job scheduler would.
     */
    public static void runEnqueuedWork() {
        LoadAppListService service = Robolectric.buildService(LoadAppListService.class).create().get();
        service.onHandleWork(new Intent());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's own threads (the lock service's timer, the list filter) run until the
     * condition holds, handing their posts to the main looper.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Adds an app with a launcher activity and a package file of the given size.
     */
    public static void installApp(String packageName, String label, int flags, int size) throws IOException {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        packageInfo.applicationInfo.flags = flags;
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(label.hashCode() | 0xFF000000));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher.getComponent());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher.getComponent(), new android.content.IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
    }

    private static long lastUsed = System.currentTimeMillis() - 60_000;

    /**
     * Saves the pattern 0-4-8, as the user's first drawing does.
     */
    public static void savePattern() {
        new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(Arrays.asList(
                new LockPatternView.Cell(0, 0), new LockPatternView.Cell(1, 1), new LockPatternView.Cell(2, 2)));
    }

    /**
     * Saves the pattern 0-4-8, installs and locks the app, and makes it the app most recently used.
     */
    public static void lockAndUse(String packageName, String label) throws IOException {
        installApp(packageName, label, 0, 2000);
        savePattern();
        AppLock appLock = new AppLock();
        appLock.setPackageName(packageName);
        appLock.setLocked(true);
        AppLockManager.getInstance().deleteOrSave(appLock);
        use(packageName);
    }

    public static void use(String packageName) {
        long now = lastUsed += 1000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
    }

    public static Dialog awaitUnlockDialog() throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Drags a finger over the dots, each given as row * 3 + column.
     */
    public static void drawPattern(LockPatternView view, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = view.getWidth() * (cells[i] % 3 * 2 + 1) / 6f, y = view.getHeight() * (cells[i] / 3 * 2 + 1) / 6f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        idle();
    }

    /**
     * Lays the list out again, as the next frame would, on a tall screen that shows every row.
     */
    public static <T extends View> T layout(T view) {
        idle();
        view.measure(0, 0);
        view.layout(0, 0, 480, 2000);
        return view;
    }

    /**
     * The texts of the shown TextViews, in screen order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
