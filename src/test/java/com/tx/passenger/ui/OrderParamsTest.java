/*
 * Tests the order screen's parameter rows. Car type and extras are chosen in OrderParamsActivity
 * and applied back, the pickup time dialog keeps its limits, and the comment dialog submits in
 * three ways. setUp stores default and maximum pickup times, two car types and two extras of
 * different kinds. It then opens OrderActivity and waits until the first car type shows. row taps
 * a list position and answers the AlertDialog of the fragment that opens, found by tag.
 */
package com.tx.passenger.ui;

import static com.taxi.passenger.pokicab.accra.R.id;
import static com.taxi.passenger.pokicab.accra.R.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tx.passenger.Tests;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.Extra;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.ui.activities.OrderParamsActivity;
import com.tx.passenger.utils.Dates;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class OrderParamsTest {

    private final Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
    private OrderActivity order;

    @Before
    public void setUp() throws Exception {
        Tests.device();
        preferences.setDefaultPickupTime(15);
        preferences.setMaxPickupTime(2880);
        new CarType(1, "Standard").save();
        new CarType(2, "Comfort").save();
        new Extra(1, "Air conditioning", Extra.Type.CAR).save();
        new Extra(4, "Non-smoker", Extra.Type.DRIVER).save();
        order = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Waiting for Standard means the saved car types have loaded and the first one is the
        // default choice.
        Tests.await(() -> "Standard".equals(text(order, id.order_textView_car_type)));
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Taps row 2 (pickup time), 3 (car type, extras) or 4 (comment); answers its dialog. */
    private AlertDialog row(int position) {
        ((ListView) order.findViewById(id.order_listView_addresses)).performItemClick(null, position, position);
        // The idle pass runs the click's fragment transaction. Row 2 opens the date-time dialog
        // and row 4 the comment dialog; for row 3 the caller ignores the answer and reads the
        // started activity instead.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag(
                position == 2 ? "DateTimePickerDialogFragment" : "CommentDialogFragment");
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static CheckBox extra(Activity params, int index) {
        // The extras view's children are checkboxes in index order; the result below shows that 1
        // is Non-smoker and 0 the other extra.
        return (CheckBox) ((ViewGroup) params.findViewById(id.order_params_extrasView)).getChildAt(index);
    }

    @Test
    public void carTypeAndExtrasAreChosenAndApplied() throws Exception {
        row(3);
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        // The order screen starts the params screen for result with request code 1; the same
        // intent later carries the result back.
        assertEquals(1, started.requestCode);
        OrderParamsActivity params =
                Robolectric.buildActivity(OrderParamsActivity.class, started.intent).setup().get();
        Tests.await(() -> extra(params, 1) != null);
        RadioGroup types = (RadioGroup) params.findViewById(id.order_params_carTypesView);
        // Radio button ids are the car type ids: 1 is Standard, checked by default, and 2 is
        // Comfort.
        assertEquals(1, types.getCheckedRadioButtonId());
        assertTrue(!extra(params, 0).isChecked() && !extra(params, 1).isChecked());
        types.findViewById(2).performClick();
        // Non-smoker is checked once and the other extra is checked then unchecked, so only
        // Non-smoker is returned.
        extra(params, 1).performClick();
        extra(params, 0).performClick();
        extra(params, 0).performClick();
        params.findViewById(id.params_button_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(params).getResultCode());
        Intent result = shadowOf(params).getResultIntent();
        assertEquals("Comfort [Non-smoker]", result.getParcelableExtra("extra_car_type") + " "
                + result.getParcelableArrayListExtra("extra_options"));
        // receiveResult delivers the params result to the order screen, which updates its car type
        // and extras labels.
        shadowOf(order).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("Comfort Non-smoker", text(order, id.order_textView_car_type) + " "
                + text(order, id.order_textView_extras));
    }

    private static String hm(TimePicker time) {
        // Zero-padded 24-hour time, in the same shape as the HH:mm format it is compared with.
        return String.format("%02d:%02d", time.getHour(), time.getMinute());
    }

    @Test
    public void pickupTimeIsClampedBetweenDefaultAndMax() throws Exception {
        assertEquals("Now", text(order, id.order_textView_pickup_time));
        AlertDialog dialog = row(2);
        NumberPicker days = (NumberPicker) dialog.findViewById(id.date_numberPicker);
        TimePicker time = (TimePicker) dialog.findViewById(id.timePicker);
        assertEquals("3 Tomorrow", days.getMaxValue() + " " + days.getDisplayedValues()[1]);
        // 00:00 on the first day is earlier than the default, so the picker clamps up to the
        // default pickup time.
        time.setHour(0);
        time.setMinute(0);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        assertEquals(hm.format(preferences.getDefaultPickupTime()), hm(time));
        // Day 3 at 23:59 is later than the maximum, so the picker clamps down to it.
        days.setValue(3);
        time.setHour(23);
        time.setMinute(59);
        assertEquals(hm.format(preferences.getMaxPickupTime()), hm(time));
        // Accepting stores the maximum time; reopening the dialog shows day 3 again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Dates.formatTimeLabel(preferences.getMaxPickupTime(), order),
                text(order, id.order_textView_pickup_time));
        assertEquals(3, ((NumberPicker) row(2).findViewById(id.date_numberPicker)).getValue());
    }

    @Test
    public void commentIsSubmittedByDoneOrEnter() throws Exception {
        assertEquals(View.GONE, order.findViewById(id.order_textView_comment).getVisibility());
        // Before any comment, the row shows the comment placeholder string and the comment text
        // view is gone.
        assertTrue(Tests.shows(order, string.comment));
        AlertDialog dialog = row(4);
        ((EditText) dialog.findViewById(id.comment_editText)).setText("Ring twice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, order.findViewById(id.order_textView_comment).getVisibility());
        assertEquals("Ring twice", text(order, id.order_textView_comment));
        dialog = row(4);
        EditText edit = (EditText) dialog.findViewById(id.comment_editText);
        assertEquals("Ring twice", edit.getText().toString());
        edit.setText("Blue gate");
        // The Enter key, down then up, submits the text and closes the dialog without a button
        // click.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Blue gate", text(order, id.order_textView_comment));
        assertTrue(!dialog.isShowing());
        // the soft keyboard's action key sends no key event
        edit = (EditText) row(4).findViewById(id.comment_editText);
        edit.setText("Back door");
        // IME_ACTION_UNSPECIFIED reaches the field only through onEditorAction, and it still
        // submits the comment.
        edit.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED);
        assertEquals("Back door", text(order, id.order_textView_comment));
    }
}
