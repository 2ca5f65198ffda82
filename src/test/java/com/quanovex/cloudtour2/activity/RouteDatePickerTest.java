/*
 * Checks that PublishRouterActivity fills its departure date field from its date picker dialog,
 * with no server involved.
 */
package com.quanovex.cloudtour2.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.quanovex.cloudtour2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The departure date of the follow-tour form comes from the date picker, month 0-based in, yyyy-MM-dd out. */
@RunWith(RobolectricTestRunner.class)
public class RouteDatePickerTest {
    @Test
    public void pickedDateFillsTheField() {
        // setup runs the activity through create, start and resume, so its views exist.
        PublishRouterActivity activity = Robolectric.buildActivity(PublishRouterActivity.class).setup().get();
        TextView time = (TextView) activity.findViewById(R.id.time);
        time.performClick();
        // Runs the pending fragment transaction so the dialog shown by the click can be found by
        // its tag.
        activity.getFragmentManager().executePendingTransactions();
        DatePickerDialog dialog = (DatePickerDialog) ((android.app.DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("datePickerDialog")).getDialog();
        // The month is 0-based, so 2 is written as 03 in the field; day 9 is padded to 09.
        dialog.updateDate(2027, 2, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-03-09", time.getText().toString());
    }
}
