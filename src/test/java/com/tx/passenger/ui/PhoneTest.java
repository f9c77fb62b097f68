/*
 * Robolectric tests of phone confirmation on the launch screen. Each test builds the launch
 * activity and waits for the confirm-phone fragment. It then types into a field with enter and
 * checks the field errors and the messages shown. A right code must finish the launch screen, open
 * the order screen and store a client uuid that the server accepts.
 */
package com.tx.passenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.Tests;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.ui.activities.LaunchActivity;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.ui.fragments.ConfirmPhoneFragment;


import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LaunchActivity activity;

    @Before
    public void setUp() throws Exception {
        Tests.device();
        // Full lifecycle, so the fragment can be attached before the await checks for its tag.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Tests.await(() -> activity.getSupportFragmentManager().findFragmentByTag(ConfirmPhoneFragment.TAG) != null);
    }

    /** Types the text into the field, clicks the button and checks the field's error, if given. */
    private void enter(int field, String text, int button, int error) {
        EditText view = (EditText) activity.findViewById(field);
        view.setText(text);
        activity.findViewById(button).performClick();
        if (error != 0) {
            assertEquals(app.getString(error), String.valueOf(view.getError()));
        }
    }

    @Test
    public void phoneIsCheckedAndABlackListedOneGetsNoCode() throws Exception {
        int phone = R.id.confirm_phone_editText_phone, request = R.id.confirm_phone_button_request_code;
        enter(phone, "", request, R.string.error_empty_field);
        // Eight digits count as too short, while the nine digits at 246 pass the local checks and
        // reach the server.
        enter(phone, "12345678", request, R.string.error_short_phone_number);
        enter(phone, "111111111", request, 0);
        Tests.await(() -> Tests.shows(activity, R.string.number_in_black_list));
        // A refused number never shows the code field.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.confirm_phone_editText_code).getVisibility());
    }

    @Test
    public void codeIsCheckedAndTheRightOneStoresTheClient() throws Exception {
        enter(R.id.confirm_phone_editText_phone, "233000001", R.id.confirm_phone_button_request_code, 0);
        Tests.await(() -> activity.findViewById(R.id.confirm_phone_editText_code).isShown());
        // Right after a code is sent, the resend countdown text is shown next to the no-code
        // label.
        assertEquals(app.getString(R.string.no_code) + " 59",
                ((TextView) activity.findViewById(R.id.confirm_phone_textView_resend_time)).getText().toString());
        int code = R.id.confirm_phone_editText_code, confirm = R.id.confirm_phone_button_confirm;
        enter(code, "", confirm, R.string.error_empty_field);
        enter(code, "123", confirm, R.string.error_short_code);
        // The right code is read back from the server Tests controls, so the test needs no fixed
        // code.
        String right = Tests.server().lastCode("233000001");
        // Clears earlier croutons so that a message still showing cannot satisfy the wait at 263.
        Crouton.cancelAllCroutons();
        // A wrong code is made from the right one plus 1, wrapped and zero-padded to four digits:
        // "0420" gives "0421" and "9999" gives "0000", so it differs from any four-digit right
        // code.
        enter(code, String.format("%04d", (Integer.parseInt(right) + 1) % 10000), confirm, 0);
        Tests.await(() -> Tests.shows(activity, R.string.not_valid_code));
        // Moving the main looper on 61 seconds runs the countdown out, after which the resend
        // button shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_phone_button_resend_code).getVisibility());
        enter(code, right, confirm, 0);
        Tests.await(() -> activity.isFinishing());
        assertEquals(OrderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The archive request, made with the uuid now stored, returns a JSON array, so the stored
        // client is known to the server.
        assertTrue(Tests.http("GET", "/orders/archive", new Preferences(app).getClientUuid(), null).startsWith("["));
    }

}
