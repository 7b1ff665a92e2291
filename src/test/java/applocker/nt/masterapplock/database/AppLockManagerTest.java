/*
 * Tests the AppLockManager singleton against one locked package. After a save with locked set to
 * true, isLocking reports it whatever its second argument. After updateUnlockTemp, it reports it
 * only when that argument is false, and resetAppLockTemp restores it for true. After a save with
 * locked set to false, it is not reported even when that argument is false.
 */
package applocker.nt.masterapplock.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import applocker.nt.masterapplock.models.AppLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLockManagerTest {
    private final AppLockManager manager = AppLockManager.getInstance();

    @Test
    public void lockedAppLocksUntilUnlockedForNowThenUntilDeleted() {
        AppLock appLock = new AppLock();
        appLock.setPackageName("com.example.mail");
        appLock.setLocked(true);
        manager.deleteOrSave(appLock);
        assertTrue(manager.isLocking("com.example.mail", true));

        manager.updateUnlockTemp("com.example.mail");
        assertFalse(manager.isLocking("com.example.mail", true));
        assertTrue(manager.isLocking("com.example.mail", false));

        manager.resetAppLockTemp();
        assertTrue(manager.isLocking("com.example.mail", true));

        appLock.setLocked(false);
        manager.deleteOrSave(appLock);
        assertFalse(manager.isLocking("com.example.mail", false));
    }
}
