/*
 * Checks the launch screen. On first run it asks for a new pattern, after which a list appears
 * with the feature shortcuts, an Apps header and the installed apps. Tapping a row or its check
 * box toggles the lock, and a search box filters by name. A later launch skips the pattern screen
 * and lists locked apps first.
 */
package applocker.nt.masterapplock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.database.AppLockManager;
import applocker.nt.masterapplock.services.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Before
    public void installApps() throws Exception {
        Host.installApp("com.example.camera", "Camera", 0, 1000);
        Host.installApp("com.example.mail", "Mail", 0, 2000);
    }

    private static LaunchActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Runs background work the activity queued, so its list is loaded before the test reads
        // it.
        Host.runEnqueuedWork();
        return activity;
    }

    private static RecyclerView list(LaunchActivity activity) {
        return Host.layout(activity.findViewById(R.id.rcv_app));
    }

    @Test
    public void firstPatternThenLockListWithSearch() throws Exception {
        LaunchActivity activity = launch();
        assertEquals(Arrays.asList("Master App Lock", "Draw a new unlock pattern"), Host.texts(activity.getWindow().getDecorView()));
        Host.drawPattern(activity.findViewById(R.id.lock_pattern_view), 0, 1, 2, 5);
        Host.runEnqueuedWork();
        RecyclerView list = list(activity);
        // Position 0 is the feature row and 1 the Apps header, followed by Camera at 2 and Mail at
        // 3.
        assertEquals(Arrays.asList("Intruders", "Disguise", "Photo vault", "Apps", "Camera", "Mail"), Host.texts(list));

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(AppLockManager.getInstance().isLocking("com.example.camera", true));
        CheckBox checkBox = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chk_lock);
        assertTrue(checkBox.isChecked());
        // Clicking the check box itself unlocks the app again.
        checkBox.performClick();
        assertFalse(checkBox.isChecked());
        assertFalse(AppLockManager.getInstance().isLocking("com.example.camera", false));

        EditText search = activity.findViewById(R.id.edt_search);
        search.setText("MA");
        // Filtering finishes later, so the test waits for the count. The 3 rows are the feature
        // row, the header and Mail, since only Mail contains the search text when case is ignored.
        Host.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Intruders", "Disguise", "Photo vault", "Apps", "Mail"), Host.texts(list(activity)));
        search.setText("");
        // Clearing the search restores all four rows.
        Host.await(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void laterLaunchGoesStraightToTheListWithLockedAppsFirst() throws Exception {
        LaunchActivity first = launch();
        // Cells 4, 5 and 8 are the centre, the middle-right and the bottom-right dot.
        Host.drawPattern(first.findViewById(R.id.lock_pattern_view), 4, 5, 8);
        Host.runEnqueuedWork();
        // Position 3 is Mail, which this click locks.
        list(first).findViewHolderForAdapterPosition(3).itemView.performClick();

        LaunchActivity activity = launch();
        RecyclerView list = list(activity);
        // With a pattern saved, the second launch shows no pattern screen, and Mail moves under a
        // Locked apps header above Camera.
        assertEquals(Arrays.asList("Intruders", "Disguise", "Photo vault", "Locked apps", "Mail", "Apps", "Camera"), Host.texts(list));
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chk_lock)).isChecked());
    }
}
