/*
 * Tests the lock services and the receivers that start them, under Robolectric. Before each test,
 * Host.lockAndUse installs and locks Mail, saves the pattern 0-4-8 and makes Mail the most recent
 * use. A test then creates AppCheckServices or AppCheckServices4, waits for the unlock dialog and
 * draws patterns on its view, and after the test the service is destroyed. The tests check the
 * wrong and right patterns, relocking after the screen goes off, the back key going home and the
 * thirty-second block after five misses. They also check that an unlocked app gets no dialog and
 * that a boot or a restart starts the service and schedules the alarm.
 */
package applocker.nt.masterapplock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.receivers.BootComplete;
import applocker.nt.masterapplock.receivers.LockRestarterBroadcastReceiver;
import applocker.nt.masterapplock.widgets.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppCheckServicesTest {
    /**
     * Robolectric's application, through which broadcasts are sent and started services and
     * activities are recorded.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The wildcard holds either service class. It stays null when a test creates no service, as
     * the boot and restarter test does, which is why stopService checks it.
     */
    private ServiceController<? extends Service> service;

    @Before
    public void lockMailAndUseIt() throws Exception {
        Host.lockAndUse("com.example.mail", "Mail");
    }

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private static String tip(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.unlock_fail_tip)).getText().toString();
    }

    /**
     * The shown dialog names and pictures Mail; a wrong pattern shows the tip, the saved one
     * dismisses it and unlocks Mail for now.
     */
    private static Dialog wrongThenRightPatternUnlocksMail() throws InterruptedException {
        // Host.awaitUnlockDialog polls for up to about fifteen seconds (1500 tries of 10 ms),
        // because the service finds the foreground app on its own thread.
        Dialog dialog = Host.awaitUnlockDialog();
        assertEquals("Mail", ((TextView) dialog.findViewById(R.id.unlock_text)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.unlock_icon)).getDrawable());
        LockPatternView patternView = dialog.findViewById(R.id.unlock_lock_view);
        // The cells 0, 1 and 2 are the top row, not the saved diagonal, so this draw must be
        // refused.
        Host.drawPattern(patternView, 0, 1, 2);
        assertEquals("Wrong pattern, try again", tip(dialog));
        // The cells 0, 4 and 8 are the diagonal that savePattern stored. Host.drawPattern touches
        // cell 4 at the centre, at width × 3/6 and height × 3/6.
        Host.drawPattern(patternView, 0, 4, 8);
        assertFalse(dialog.isShowing());
        // The unlock is only temporary: isLocking with true now reports Mail as open.
        assertFalse(AppLockManager.getInstance().isLocking("com.example.mail", true));
        return dialog;
    }

    @Test
    public void coversLockedAppUntilRightPatternAndAgainAfterScreenOff() throws Exception {
        service = Robolectric.buildService(AppCheckServices.class).create();
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        Dialog dialog = wrongThenRightPatternUnlocksMail();

        // The test expects a screen-off broadcast to end the temporary unlock, so the service
        // covers Mail again while Mail is still the latest use.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle();
        assertTrue(AppLockManager.getInstance().isLocking("com.example.mail", true));
        assertTrue(Host.awaitUnlockDialog().isShowing());

        // Back on the dialog is expected to start a home-category intent rather than return to the
        // locked app.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void fifthWrongPatternBlocksInputForThirtySeconds() throws Exception {
        service = Robolectric.buildService(AppCheckServices.class).create();
        Dialog dialog = Host.awaitUnlockDialog();
        LockPatternView patternView = dialog.findViewById(R.id.unlock_lock_view);
        // Four misses still leave input enabled, and the fifth miss turns it off.
        for (int i = 0; i < 4; i++) {
            Host.drawPattern(patternView, 0, 1, 2);
        }
        assertTrue(patternView.isEnableInput());
        Host.drawPattern(patternView, 0, 1, 2);
        assertTrue(tip(dialog).startsWith("Too many attempts. Try again in"));
        assertFalse(patternView.isEnableInput());
        // The right pattern is ignored while input is off, so the dialog stays up.
        Host.drawPattern(patternView, 0, 4, 8);
        assertTrue(dialog.isShowing());

        // Moves the main looper clock past the thirty-second block, which runs the delayed work
        // that re-enables input and restores the prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("Draw your pattern to unlock", tip(dialog));
        assertTrue(patternView.isEnableInput());
    }

    @Test
    public void unlockedAppGetsNoDialog() throws Exception {
        // Notes is installed but never locked. Host.use gives it a later timestamp than Mail, so
        // it becomes the most recent app.
        Host.installApp("com.example.notes", "Notes", 0, 2000);
        Host.use("com.example.notes");
        service = Robolectric.buildService(AppCheckServices.class).create();
        // A real sleep lets the service's own thread poll the foreground app, and the idle call
        // after it runs whatever that thread posted. No dialog should appear.
        Thread.sleep(1000);
        Host.idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appCheckServices4CoversWithItsOwnDialog() throws Exception {
        service = Robolectric.buildService(AppCheckServices4.class).create();
        wrongThenRightPatternUnlocksMail();
    }

    /**
     * Each call takes one recorded service start, and it returns null when none is queued.
     */
    private ComponentName nextStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null : intent.getComponent();
    }

    private String nextAlarmType() {
        android.app.AlarmManager alarms = context.getSystemService(android.app.AlarmManager.class);
        // Reads the "type" extra of the PendingIntent behind the next scheduled alarm. If no alarm
        // is scheduled, this throws.
        return shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getStringExtra("type");
    }

    @Test
    public void bootAndRestarterStartTheServiceAndTheAlarm() {
        ComponentName lockService = new ComponentName(context, AppCheckServices.class);
        // Boot is expected to start the lock service directly and to schedule an alarm of type
        // startlockserviceFromAM.
        new BootComplete().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(lockService, nextStartedService());
        assertEquals("startlockserviceFromAM", nextAlarmType());

        LockRestarterBroadcastReceiver restarter = new LockRestarterBroadcastReceiver();
        // The type "lockservice" starts the service directly.
        restarter.onReceive(context, new Intent().putExtra("type", "lockservice"));
        assertEquals(lockService, nextStartedService());

        // The type startlockserviceFromAM starts the service while ActivityManager lists no
        // running instance of it.
        restarter.onReceive(context, new Intent().putExtra("type", "startlockserviceFromAM"));
        assertEquals(lockService, nextStartedService());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = lockService;
        // Once ActivityManager lists the service as running, the same broadcast must start
        // nothing, while an alarm of that type is still scheduled.
        shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        restarter.onReceive(context, new Intent().putExtra("type", "startlockserviceFromAM"));
        assertNull(nextStartedService());
        assertEquals("startlockserviceFromAM", nextAlarmType());
    }
}
