/*
 * Binds the time picker and the day picker of a DateTimePickerDialogFragment layout to its fields
 * in inject, throwing if either id is missing, and clears both in reset.
 */
package com.tx.passenger.ui.fragments;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.timepicker.TimePicker;

public class DateTimePickerDialogFragment$$ViewInjector {
    /**
     * No listeners are set here; the fragment attaches them itself.
     */
    public static void inject(ButterKnife.Finder finder, final DateTimePickerDialogFragment target, Object source) {
        target.timePicker = (TimePicker) finder.findRequiredView(source, R.id.timePicker, "field 'timePicker'");
        target.dayPicker = (NumberPicker) finder.findRequiredView(source, R.id.date_numberPicker, "field 'dayPicker'");
    }

    public static void reset(DateTimePickerDialogFragment target) {
        target.timePicker = null;
        target.dayPicker = null;
    }
}
