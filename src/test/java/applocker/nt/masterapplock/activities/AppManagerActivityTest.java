/*
 * Checks the app manager screen, reached from the main menu. Installed apps appear under user and
 * system headers with their sizes, and a user app's Delete button starts an uninstall for its
 * package. Once the package is gone, a pause and resume rebuilds the list without it.
 */
package applocker.nt.masterapplock.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.services.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
    /**
     * The app's own package file is the build's resources, of no fixed size.
     */
    private static List<String> textsButOwnSize(RecyclerView list) {
        List<String> texts = Host.texts(Host.layout(list));
        // Index 2 is the size line of this app's own row, which follows the User apps header and
        // the app's name.
        texts.remove(2);
        return texts;
    }

    @Test
    public void listsAppsWithSizesUnderHeadersAndUninstalls() throws Exception {
        // Sizes are shown in 1000-based units: 1500 bytes as 1.5 kB, 2,500,000 as 2.5 MB and 4000
        // as 4.0 kB.
        Host.installApp("com.example.camera", "Camera", 0, 1500);
        Host.installApp("com.example.mail", "Mail", 0, 2_500_000);
        // The system flag puts this app under System apps, where the expected texts show no Delete
        // button.
        Host.installApp("com.example.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, 4000);
        ActivityController<LaunchActivity> main = Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.menu_app_manager);
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        RecyclerView list = controller.get().findViewById(R.id.rcv_list);
        assertEquals(Arrays.asList("User apps", "Master App Lock", "Delete", "Camera", "1.5 kB", "Delete", "Mail", "2.5 MB", "Delete",
                "System apps", "Settings", "4.0 kB"), textsButOwnSize(list));

        // Position 3 is Mail, after the header, this app's own row and Camera.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.btn_delete).performClick();
        Intent uninstall = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mail", uninstall.getDataString());

        shadowOf(controller.get().getPackageManager()).removePackage("com.example.mail");
        controller.pause().resume();
        assertEquals(Arrays.asList("User apps", "Master App Lock", "Delete", "Camera", "1.5 kB", "Delete",
                "System apps", "Settings", "4.0 kB"), textsButOwnSize(list));
    }
}
