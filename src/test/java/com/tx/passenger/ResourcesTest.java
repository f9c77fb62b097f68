/*
 * Checks that app resources resolve through the generated R class under Robolectric. A layout
 * inflated with the app theme holds the phone EditText, and a string, an integer and a
 * string-array entry read back with fixed values.
 */
package com.tx.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.taxi.passenger.pokicab.accra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsAndValuesLoadThroughR() {
        // Wrapping the application in AppTheme makes the theme attributes that the layout's views
        // use resolve during inflation.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_confirm_phone, null);
        assertTrue(view.findViewById(R.id.confirm_phone_editText_phone) instanceof EditText);
        // The same base address as Tests.URL, whose port is the one the stub server listens on.
        assertEquals("http://127.0.0.1:8089", context.getString(R.string.api_url));
        assertEquals(4, context.getResources().getInteger(R.integer.max_addresses_count));
        assertEquals("B", context.getResources().getStringArray(R.array.alphabet)[1]);
    }
}
