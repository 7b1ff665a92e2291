/*
 * Exercises intruder photos end to end. With Mail locked and in use, the check service shows the
 * unlock dialog, and two wrong patterns make it take a front-camera photo a second later, which is
 * stored unseen next to an older one. The main screen's badge counts unseen photos, the intruder
 * list shows them newest first and marks them seen, and a row opens its detail. Camera errors end
 * in a toast with nothing stored. Each test creates the service, and the @After step destroys it.
 */
package applocker.nt.masterapplock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.constants.IntentConstant;
import applocker.nt.masterapplock.database.IntruderImageManager;
import applocker.nt.masterapplock.models.IntruderImage;
import applocker.nt.masterapplock.services.AppCheckServices;
import applocker.nt.masterapplock.services.Host;
import applocker.nt.masterapplock.widgets.LockPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IntruderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test assigns this, and stopService destroys it after the test.
     */
    private ServiceController<AppCheckServices> service;

    @Before
    public void lockMailAndUseIt() throws Exception {
        Host.lockAndUse("com.example.mail", "Mail");
        // Overlay drawing is reported as allowed before the service starts.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing; without it the service finds no camera, as the error
        // test shows.
        ShadowCamera.addCameraInfo(0, front);
    }

    /**
     * Two wrong patterns: with the default chances, the second one asks for the photo, taken a
     * second later.
     */
    private void twoWrongPatterns() throws Exception {
        Dialog dialog = Host.awaitUnlockDialog();
        LockPatternView patternView = dialog.findViewById(R.id.unlock_lock_view);
        Host.drawPattern(patternView, 0, 1, 2);
        Host.drawPattern(patternView, 0, 1, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View row(RecyclerView list, int position) {
        return Host.layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void wrongPatternTakesPhotoShownNewestFirstThenSeen() throws Exception {
        // A photo saved before the service runs gives a second, older entry, so the order of the
        // list can be checked.
        IntruderImage older = new IntruderImage();
        older.setPackageName("com.example.mail");
        older.setPathImage(new File(context.getFilesDir(), "old.jpeg").getPath());
        older.setTime("2026-01-01 08:00:00");
        older.save();
        // Camera permission is granted before the service is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addFrontCamera();
        service = Robolectric.buildService(AppCheckServices.class).create();
        twoWrongPatterns();

        IntruderImageManager intruderImageManager = new IntruderImageManager(context);
        List<IntruderImage> images = intruderImageManager.getAllIntruderImages();
        // Two images: the older one and the new photo, which comes first because it is newer.
        assertEquals(2, images.size());
        IntruderImage photo = images.get(0);
        assertEquals("com.example.mail", photo.getPackageName());
        assertTrue(new File(photo.getPathImage()).exists());
        assertFalse(photo.isSeen());
        assertEquals(2, intruderImageManager.getTotalUnseen());

        ActivityController<LaunchActivity> main = Robolectric.buildActivity(LaunchActivity.class).setup();
        // Runs queued background work so the main list, including its intruder badge, is filled.
        Host.runEnqueuedWork();
        View functionRow = row(main.get().findViewById(R.id.rcv_app), 0);
        // The badge shows the unseen count, which is 2 here.
        assertEquals("2", ((TextView) functionRow.findViewById(R.id.lbl_intruder_alert)).getText().toString());
        functionRow.findViewById(R.id.rel_intruder).performClick();

        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        IntruderActivity intruders = Robolectric.buildActivity(IntruderActivity.class, opened).setup().get();
        RecyclerView list = intruders.findViewById(R.id.rcv_list);
        assertEquals(photo.getTime(), ((TextView) row(list, 0).findViewById(R.id.lbl_time)).getText().toString());
        assertEquals("2026-01-01 08:00:00", ((TextView) row(list, 1).findViewById(R.id.lbl_time)).getText().toString());
        // Opening the intruder list marks every photo seen, so the unseen count drops to 0.
        assertEquals(0, intruderImageManager.getTotalUnseen());

        row(list, 0).performClick();
        opened = shadowOf(intruders).getNextStartedActivity();
        // The row passes the photo's database id to the detail screen as an extra.
        assertEquals(photo.getId(), opened.getLongExtra(IntentConstant.KEY_ID_INTRUDER, 0));
        IntruderDetailActivity detail = Robolectric.buildActivity(IntruderDetailActivity.class, opened).setup().get();
        // The detail screen names the app by its label, not by its package.
        assertEquals("Mail", ((TextView) detail.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals(photo.getTime(), ((TextView) detail.findViewById(R.id.lbl_time)).getText().toString());

        // Pausing and resuming reloads the row, and with nothing unseen the badge is hidden.
        main.pause().resume();
        assertEquals(View.GONE, row(main.get().findViewById(R.id.rcv_app), 0).findViewById(R.id.lbl_intruder_alert).getVisibility());
    }

    @Test
    public void cameraErrorsSayWhyAndStoreNothing() {
        service = Robolectric.buildService(AppCheckServices.class).create();
        // Without camera permission, the error is reported as a toast.
        service.get().takeCameraWhenError();
        assertEquals("Camera permission not available", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        service.get().takeCameraWhenError();
        // With permission granted but no camera registered, a different toast is shown.
        assertEquals("error_not_having_camera", ShadowToast.getTextOfLatestToast());
        // Waiting the same second a photo would take shows that nothing is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, new IntruderImageManager(context).getTotalUnseen());
    }
}
