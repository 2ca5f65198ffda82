/*
 * Runs PhotoAlbumActivity under Robolectric against a fake media provider registered for the
 * "media" authority. One test covers the album button before loading, and the album grouping after
 * the activity is recreated. The other checks that the "size" extra caps the selection and that
 * the OK button returns the chosen paths as "imageList". Both tests wait for the asynchronous
 * image load through loaded.
 */
package com.quanovex.androidframework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.quanovex.androidframework.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

    /** MediaStore with three images in two albums, newest first. */
    public static class FakeMediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the selection and order arguments and returns the same three rows for any query.
         * The row values assume the projection lists the five columns in the order noted below.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // columns: _id, _data, bucket_id, bucket_display_name, date_added
            MatrixCursor cursor = new MatrixCursor(projection);
            // Two images share bucket 10 ("Camera") and one is in bucket 20 ("Pictures"). The
            // date_added values 3, 2 and 1 put the rows newest first.
            cursor.addRow(new Object[]{1, "/sdcard/DCIM/a.jpg", "10", "Camera", 3});
            cursor.addRow(new Object[]{2, "/sdcard/DCIM/b.jpg", "10", "Camera", 2});
            cursor.addRow(new Object[]{3, "/sdcard/Pictures/c.jpg", "20", "Pictures", 1});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static PhotoAlbumActivity loaded(PhotoAlbumActivity activity) throws Exception {
        // Polls up to 200 times at 25 ms, about five seconds in total, idling the main looper each
        // round so loader results posted there reach the adapter. It then requires all three
        // images.
        for (int i = 0; i < 200 && activity.imageAdapter.getCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, activity.imageAdapter.getCount());
        return activity;
    }

    @Test
    public void albumsBeforeTheFirstLoadAndAfterRecreation() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class)).create();
        // the album button, tapped before the images have loaded
        controller.get().bucketBtn.performClick();
        // With nothing loaded there are no albums to pick, so the button only shows a toast.
        assertEquals("无更多相册", ShadowToast.getTextOfLatestToast());
        loaded(controller.start().postCreate(null).resume().visible().get());
        // recreated (e.g. rotated): the loader hands back the cursor that it delivered before
        controller.recreate();
        // The recreated activity must rebuild its lists from the cursor that the loader delivers
        // again.
        PhotoAlbumActivity activity = loaded(controller.get());
        assertEquals(3, activity.bucketAdapter.getCount());
        // Index 0 holds the combined entry, so Camera sits at index 1 with its two images.
        assertEquals("Camera", activity.bucketAdapter.getItem(1).bucketName);
        assertEquals(2, activity.bucketAdapter.getItem(1).count);
    }

    @Test
    public void picksUpToSizeImagesAndReturnsImageList() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // A size of 1 allows only one picked image.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class).putExtra("size", 1);
        ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup();
        PhotoAlbumActivity activity = loaded(controller.get());
        // "all photos" plus the two albums
        assertEquals(3, activity.bucketAdapter.getCount());

        // Rows are built fresh by the adapter, and clicking their image views toggles selection of
        // images 0 and 1.
        activity.imageAdapter.getView(0, null, activity.gridView).findViewById(R.id.image).performClick();
        activity.imageAdapter.getView(1, null, activity.gridView).findViewById(R.id.image).performClick();
        // The second pick is refused with a toast, so the counter still reads one of one.
        assertEquals("最多选择1张", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(1/1)", activity.okBtn.getText().toString());

        activity.okBtn.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result list holds only the first, newest image path.
        assertEquals(Arrays.asList("/sdcard/DCIM/a.jpg"), shadowOf(activity).getResultIntent().getSerializableExtra("imageList"));
    }
}
