/*
 * Drives ImagePickerGridView and MyProgressDialog on plain Robolectric activities. The grid test
 * takes one grid through a whole cycle. It taps the empty cell, picks the album in the dialog and
 * feeds the album's reply back through onActivityResult. It then removes one image from the
 * preview popup and the other with a cell's delete button. After each change the main looper is
 * idled so the grid rebuilds its cells before they are read. The dialog tests check the text shown
 * and that stopping hides the dialog, including when a new screen starts a dialog after the old
 * screen was destroyed.
 */
package com.quanovex.androidframework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanovex.androidframework.R;
import com.quanovex.androidframework.activity.PhotoAlbumActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerGridViewTest {

    @Test
    public void addPreviewAndDeleteImages() {
        // setup() takes the bare Activity to resumed, so the dialog and popup that the grid opens
        // can show on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePickerGridView grid = new ImagePickerGridView(activity);
        grid.setNumColumns(3);
        activity.setContentView(grid);
        // Idling the main looper lets the grid lay out its first cell before getChildAt(0) is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // add: the empty cell offers camera or album; the album is asked for up to 9 images
        grid.getChildAt(0).performClick();
        // Item 1 is the second entry of the chooser dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The grid starts the album from the host activity for a result; that start's request code
        // is the one its onActivityResult must answer to.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9, started.intent.getIntExtra("size", 0));
        // The reply carries the chosen paths as a string list under imageList, as the album
        // returns them.
        Intent data = new Intent().putExtra("imageList", new ArrayList<String>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg")));
        // a result of another request is ignored
        grid.onActivityResult(started.requestCode + 1, Activity.RESULT_OK, data);
        assertTrue(grid.getImageList().isEmpty());
        grid.onActivityResult(started.requestCode, Activity.RESULT_OK, data);
        // The paths are kept in the order the reply gave them.
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), grid.getImageList());
        shadowOf(Looper.getMainLooper()).idle();
        // Two images give three cells; the null-list test below shows the empty cell alone as one.
        assertEquals(3, grid.getChildCount());

        // preview: a filled cell opens the gallery on its image; its delete button removes that image
        grid.getChildAt(1).performClick();
        // The gallery is the latest popup window that the application shows.
        PopupWindow gallery = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(gallery.isShowing());
        // Cell 1 holds the second path, so deleting it in the gallery leaves only the first and
        // also closes the gallery.
        gallery.getContentView().findViewById(R.id.imageDelBtn).performClick();
        assertFalse(gallery.isShowing());
        assertEquals(Arrays.asList("/sdcard/a.jpg"), grid.getImageList());

        // delete: the cell's own delete button
        shadowOf(Looper.getMainLooper()).idle();
        // After the rebuild, cell 0 holds the remaining path.
        grid.getChildAt(0).findViewById(R.id.ImagePicker_DelBtn).performClick();
        assertTrue(grid.getImageList().isEmpty());
    }

    @Test
    public void progressDialogShowsMessageAndStops() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is started and stopped through static calls, with no handle kept by the
        // caller.
        MyProgressDialog.startDialog(activity, "正在上传");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在上传", ((TextView) dialog.findViewById(R.id.dialog_textview)).getText().toString());
        // stopProgressDialog takes no argument, so it acts on the dialog that startDialog opened
        // last.
        MyProgressDialog.stopProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogOfAFinishedScreenIsNotShownAgain() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        MyProgressDialog.startDialog(first.get(), "正在登录...");
        // The first dialog is cancelled and its screen destroyed before another screen asks for a
        // dialog.
        ShadowDialog.getLatestDialog().cancel();
        first.pause().stop().destroy();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // The second call must show a dialog with the new text on the new screen.
        MyProgressDialog.startDialog(next, "正在提交...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在提交...", ((TextView) dialog.findViewById(R.id.dialog_textview)).getText().toString());
        MyProgressDialog.stopProgressDialog();
    }

    @Test
    public void aNullImageListShowsTheAddCell() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImagePickerGridView grid = new ImagePickerGridView(activity);
        activity.setContentView(grid);
        // A null list is handled like an empty one.
        grid.setImageList(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getChildCount());
    }
}
