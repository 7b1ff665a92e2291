/*
 * Drives the photo vault under Robolectric, starting from the launch screen with a saved pattern
 * and ending with the activity that the click on the vault entry started. Every helper works on
 * the vault field, so none can run before the test sets it. image adds gallery pictures, pick
 * answers the add action's picker, and rows reads what the list shows. The test expects picked
 * pictures to be copied into the vault directory newest first and removed from the gallery, and a
 * cancelled pick to change nothing.
 */
package applocker.nt.masterapplock.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import applocker.nt.masterapplock.R;
import applocker.nt.masterapplock.adapters.PhotoVaultAdapter;
import applocker.nt.masterapplock.services.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoVaultTest {
    /**
     * Null until the test builds PhotoVaultActivity, and every helper dereferences it.
     */
    private PhotoVaultActivity vault;

    /**
     * A picture in the gallery, whose bytes the content resolver serves.
     */
    private Uri image(String bytes) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, bytes + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri image = vault.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // When the app opens this Uri, the shadow resolver answers with these bytes, so a copied
        // vault file can be compared with the string it came from.
        shadowOf(vault.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes.getBytes()));
        return image;
    }

    private boolean inGallery(Uri image) {
        try (Cursor cursor = vault.getContentResolver().query(image, null, null, null, null)) {
            // A picture that the app deleted from the gallery gives a count of 0, which is how the
            // test tells that a pick moved it out.
            return cursor.getCount() > 0;
        }
    }

    /**
     * The user picks the image from the add action, or cancels the picker.
     */
    private void pick(Uri image, int resultCode) {
        shadowOf(vault).clickMenuItem(R.id.menu_add);
        Intent picker = shadowOf(vault).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // As from a real picker, a cancel comes back with no data intent, while RESULT_OK carries
        // the picked Uri.
        shadowOf(vault).receiveResult(picker, resultCode, resultCode == Activity.RESULT_OK ? new Intent().setData(image) : null);
        // Advances the main looper clock by a second so that work the activity posted after the
        // result has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    private List<File> rows() throws Exception {
        RecyclerView list = Host.layout(vault.findViewById(R.id.rcv_list));
        // Read by reflection, so renaming the adapter's private photos field makes this throw
        // NoSuchFieldException.
        Field photos = PhotoVaultAdapter.class.getDeclaredField("photos");
        photos.setAccessible(true);
        // Host.layout lays the list out 2000 pixels tall, so every adapter item should get a child
        // view, and equal counts mean the reflected list is what is on screen.
        assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
        return (List<File>) photos.get(list.getAdapter());
    }

    @Test
    public void picksMoveIntoVaultNewestFirst() throws Exception {
        Host.savePattern();
        LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Host.runEnqueuedWork();
        RecyclerView functions = Host.layout(main.findViewById(R.id.rcv_app));
        // Position 0 of the launch screen's list is expected to hold the vault entry, and its
        // click starts the activity that is built on the next step.
        functions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rel_photo_vault).performClick();
        vault = Robolectric.buildActivity(PhotoVaultActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Photo vault", vault.getSupportActionBar().getTitle());
        assertEquals(0, rows().size());

        Uri first = image("first photo");
        Uri second = image("second photo");
        Uri kept = image("kept");
        pick(first, Activity.RESULT_OK);
        pick(second, Activity.RESULT_OK);
        List<File> rows = rows();
        assertEquals(2, rows.size());
        // Newest first: the second pick is row 0 and the first pick is row 1, checked by file
        // content.
        assertArrayEquals("second photo".getBytes(), Files.readAllBytes(rows.get(0).toPath()));
        assertArrayEquals("first photo".getBytes(), Files.readAllBytes(rows.get(1).toPath()));
        assertEquals(new File(vault.getFilesDir(), "vault"), rows.get(0).getParentFile());
        assertFalse(inGallery(first));
        assertFalse(inGallery(second));

        pick(kept, Activity.RESULT_CANCELED);
        // List equality compares the File entries in order, so the cancelled pick must leave the
        // same files in the same places.
        assertEquals(rows, rows());
        assertTrue(inGallery(kept));
    }
}
