/*
 * Reads and writes locked-app rows through LitePal behind one lazily created shared instance. A
 * row's presence marks its package as locked: deleteOrSave keeps a row only while its app is
 * locked, and isLocking checks whether a matching row exists. The isUnlockTemp column holds a
 * temporary unlock, which updateUnlockTemp sets for one package and resetAppLockTemp clears for
 * all rows, both asynchronously.
 */
package applocker.nt.masterapplock.database;

import android.content.ContentValues;
import android.util.Log;

import applocker.nt.masterapplock.models.AppLock;

import java.util.List;

import org.litepal.LitePal;

public class AppLockManager {

    private static volatile AppLockManager instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static AppLockManager getInstance() {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager();
                }
            }
        }
        return instance;
    }

    public synchronized List<AppLock> getAllAppLock() {
        return LitePal.findAll(AppLock.class);
    }

    public synchronized void saveAppLockList(List<AppLock> appLockList) {
        LitePal.saveAll(appLockList);
    }

    public List<AppLock> queryBlurryList(String query) {
        // Substring match: the query cam becomes the pattern %cam% and matches any appName
        // containing it.
        return LitePal.where("appName like ?", "%" + query + "%").find(AppLock.class);
    }

    public synchronized void deleteAppList(List<AppLock> appLockList) {
        for (AppLock appLock : appLockList) {
            LitePal.delete(AppLock.class, appLock.getId());
        }

    }

    public synchronized void resetAppLockTemp() {
        ContentValues values = new ContentValues();
        values.put("isUnlockTemp", false);
        // Runs off the calling thread, so an isLocking call made right after may still see the old
        // flags.
        LitePal.updateAllAsync(AppLock.class, values, "isUnlockTemp = ? ", "1").listen(row -> Log.e("resetAppLockTemp", "row: " + row));
    }

    public synchronized void updateUnlockTemp(String packageName) {
        ContentValues values = new ContentValues();
        values.put("isUnlockTemp", true);
        LitePal.updateAllAsync(AppLock.class, values, "packageName = ? ", packageName).listen(row -> Log.e("updateUnlockTemp", "row: " + row));
    }

    public synchronized boolean isLocking(String packageName, boolean isSetWhereUnlock) {
        List<AppLock> appLockList;
        if (isSetWhereUnlock) {
            // With isSetWhereUnlock, a temporarily unlocked package counts as not locked;
            // isUnlockTemp is compared with "0", the stored form of false.
            appLockList = LitePal.where("packageName = ? and isUnlockTemp = ?", packageName, "0").find(AppLock.class);
        } else {
            appLockList = LitePal.where("packageName = ?", packageName).find(AppLock.class);
        }
        return (appLockList != null) && appLockList.size() > 0;
    }

    public synchronized void deleteOrSave(AppLock appLock) {
        if (!appLock.isLocked()) {
            appLock.delete();
        } else {
            appLock.save();
        }
    }
}
