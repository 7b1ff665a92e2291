/*
 * Queries stored intruder images through LitePal: all of them newest id first, one by id, the
 * count of unseen ones, and a bulk update marking every unseen image as seen.
 */
package applocker.nt.masterapplock.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import applocker.nt.masterapplock.models.IntruderImage;

import java.util.List;

import org.litepal.LitePal;

public class IntruderImageManager {
    private static final String TAG = IntruderImageManager.class.getName();
    private Context context;

    public IntruderImageManager(Context context) {
        this.context = context;
    }


    public List<IntruderImage> getAllIntruderImages() {
        return LitePal.order("id desc").find(IntruderImage.class);
    }


    public synchronized IntruderImage getIntruderById(long id) {
        return LitePal.find(IntruderImage.class, id);
    }

    public synchronized int getTotalUnseen() {
        try {
            // Any exception yields 0, so callers cannot tell a failed query from having no unseen
            // images.
            return LitePal.where("isSeen = ? ", "0").count(IntruderImage.class);
        } catch (Exception e) {
            Log.e("IntruderImageManager", "Error getTotalUnseen: " + e.getMessage());
            return 0;
        }

    }

    public void updateSeenAll() {
        ContentValues values = new ContentValues();
        values.put("isSeen", true);
        // Asynchronous, so a getTotalUnseen call right after may still count these rows.
        LitePal.updateAllAsync(IntruderImage.class, values, "isSeen = ? ", "0").listen(row -> Log.e(TAG, "updateSeenAll: " + row));
    }
}
