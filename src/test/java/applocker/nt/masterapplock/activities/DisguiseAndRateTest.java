/*
 * Covers two main-menu features of the launch screen. Choosing a disguise icon swaps which
 * launcher alias is enabled and stores the chosen position. In the rating dialog, low ratings
 * thank the user, while five stars open the store page, or thank instead when no activity can
 * handle the intent.
 */
package applocker.nt.masterapplock.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.constants.AppConstant;
import applocker.nt.masterapplock.services.Host;
import applocker.nt.masterapplock.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisguiseAndRateTest {
    /**
     * JUnit builds a new test instance for each test, so every test starts with its own launched
     * activity.
     */
    private final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

    private ListView openIconDialog() {
        activity.disguiseLockCallback();
        // The icon list is laid out first, so its rows exist as children for findViewById and
        // clicks.
        return Host.layout(ShadowDialog.getLatestDialog().findViewById(R.id.lsv_icon));
    }

    private int state(String alias) {
        return activity.getPackageManager().getComponentEnabledSetting(new ComponentName(AppConstant.PACKAGE_NAME, alias));
    }

    @Test
    public void fakeIconSwitchesLauncherAliasAndBack() {
        ListView icons = openIconDialog();
        assertEquals(View.VISIBLE, icons.getChildAt(0).findViewById(R.id.img_check).getVisibility());
        // Choosing row 1 enables the calculator alias and disables the default one, so the
        // launcher shows a single entry.
        icons.getChildAt(1).findViewById(R.id.rel_choose).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(AppConstant.ACTIVITY_NAME_CALCULATOR));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AppConstant.ACTIVITY_NAME_DEFAULT));
        // The default passed here differs from the expected value, so the assertion passes only if
        // 1 was really stored; the check after switching back does the same the other way round.
        assertEquals(1, SpUtil.getInstance().getInt("POSITION_APP_ICON", 0));
        assertEquals("Disguised as a Calculator. Processing...", ShadowToast.getTextOfLatestToast());

        // Reopening the dialog shows the check mark at the stored position rather than on the
        // first row.
        icons = openIconDialog();
        assertEquals(View.INVISIBLE, icons.getChildAt(0).findViewById(R.id.img_check).getVisibility());
        assertEquals(View.VISIBLE, icons.getChildAt(1).findViewById(R.id.img_check).getVisibility());
        icons.getChildAt(0).findViewById(R.id.rel_choose).performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(AppConstant.ACTIVITY_NAME_DEFAULT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(AppConstant.ACTIVITY_NAME_CALCULATOR));
        assertEquals(0, SpUtil.getInstance().getInt("POSITION_APP_ICON", 1));
    }

    @Test
    public void threeStarsThankAndFiveOpenTheStorePage() {
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Tapping the third star fills stars one to three, leaves the rest as borders and shows a
        // thank-you toast without opening the store.
        rate.findViewById(R.id.img_like_3).performClick();
        int[] stars = {R.id.img_like_1, R.id.img_like_2, R.id.img_like_3, R.id.img_like_4, R.id.img_like_5};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = rate.findViewById(stars[i]);
            assertEquals(i < 3 ? R.drawable.ic_star_yellow : R.drawable.ic_star_border, shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast());

        rate.findViewById(R.id.img_like_5).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Five stars start a view intent for the store details page of this app's package.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=nt.applocker.master", store.getDataString());
        Host.idle();
    }

    @Test
    public void fiveStarsWithNoStoreAppThanksInstead() {
        // With activity checking on, starting an activity that nothing resolves throws, so the
        // five-star tap falls back to the thank-you toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.img_like_5).performClick();
        assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast());
        Host.idle();
    }
}
