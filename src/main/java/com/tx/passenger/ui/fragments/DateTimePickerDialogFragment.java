/*
 * Lets the user choose a pickup day and time, starting from the date passed to newInstance. The
 * day picker lists one entry per day from today up to the maximum pickup time in preferences, and
 * each day is held in dates as that day's midnight. The time picker holds the hour and minute, and
 * getSelectedDateTime joins the two. Any change in either picker runs updateTimeLimits, which
 * moves the time back between the default and the maximum pickup time. Done hands the result to
 * the host activity, which must implement OnDateTimeSelectListener.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.utils.Dates;

import eu.inmite.android.lib.dialogs.BaseDialogFragment.Builder;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import net.simonvt.numberpicker.NumberPicker;
import net.simonvt.timepicker.TimePicker;

public class DateTimePickerDialogFragment extends SimpleDialogFragment
        implements NumberPicker.OnValueChangeListener, TimePicker.OnTimeChangedListener {


    public static final String TAG = DateTimePickerDialogFragment.class.getSimpleName();

    public interface OnDateTimeSelectListener {
        void onDateTimeSelect(Date dateTime);
    }

    /**
     * Injected in onCreate; createContentView reads the maximum pickup time from it.
     */
    @Inject Preferences preferences;
    TimePicker timePicker;
    NumberPicker dayPicker;
    /**
     * Midnight of each listed day; the index is the day picker value minus 1.
     */
    private Date[] dates;


    public static DateTimePickerDialogFragment newInstance(Date dateTime) {
        DateTimePickerDialogFragment fragment = new DateTimePickerDialogFragment();
        Bundle args = new Bundle();
        // Stored as epoch milliseconds so the date survives in the arguments when the fragment is
        // recreated.
        args.putLong("arg_date", dateTime.getTime());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.get(getActivity()).inject(this);
    }

    @Override
    public Builder build(Builder builder) {
        builder.setTitle(R.string.datetime_picker_dialog_title);
        builder.setView(createContentView());
        // Done casts the host activity to OnDateTimeSelectListener, so any other host throws
        // ClassCastException. It passes the chosen time, then closes the dialog.
        builder.setPositiveButton(R.string.button_done_text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((OnDateTimeSelectListener) getActivity()).onDateTimeSelect(getSelectedDateTime().getTime());
                dismiss();
            }
        });
        return builder;
    }

    private View createContentView() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.datetime_picker_dialog, null);
        ButterKnife.inject(this, view);
        Date date = new Date(getArguments().getLong("arg_date"));
        Calendar selected = Calendar.getInstance();
        selected.setTime(date);
        // Hour and minute come from the passed date; the day is chosen below.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(selected.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(selected.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);

        // Minutes from now to the maximum pickup time, plus the minutes already gone today, go to
        // minutesToDays for the day count. For example, now 20:00 with the maximum at 10:00 the
        // next day gives 840 + 1200 = 2040 minutes.
        int days = Dates.minutesToDays(Dates.minutesBetween(new Date(), preferences.getMaxPickupTime()) +
                        Dates.currentMinutesOfDay()); // Days count between current time and max pick up
        dates = new Date[days];
        String [] daysToDisplay = new String[days];
        selected.set(Calendar.HOUR_OF_DAY, 0);
        selected.set(Calendar.MINUTE, 0);
        // Stays at the first day, today, when the passed date matches no listed day.
        int selectedValue = 1;
        for (int i = 0; i < days; ++i) {
            Calendar cal = Calendar.getInstance();
            // Only the hour and minute are zeroed; seconds and milliseconds keep their current
            // values.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.add(Calendar.DAY_OF_YEAR, i);
            dates[i] = cal.getTime();
            daysToDisplay[i] = Dates.formatDateLabel(cal.getTime(), getActivity());
            if (cal.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)) {
                // Picker values start at 1, hence i + 1.
                selectedValue = i + 1;
            }
        }
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(days);
        dayPicker.setDisplayedValues(daysToDisplay);
        // Opens on the given pickup day.
        dayPicker.setValue(selectedValue);
        dayPicker.setOnValueChangedListener(this);
        return view;
    }


    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateTimeLimits();
    }

    /**
     * Checks time boundaries and update timePicker
     * with possible values
     */
    private void updateTimeLimits() {
        // The listener is swapped for a no-op while the time is set, because setCurrentHour and
        // setCurrentMinute fire onTimeChanged and would re-enter this method. It is restored at
        // the end.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                // Do nothing
            }
        });
        Calendar selected = getSelectedDateTime();
        Calendar min = Calendar.getInstance();
        min.setTime(preferences.getDefaultPickupTime());
        Calendar max = Calendar.getInstance();
        max.setTime(preferences.getMaxPickupTime());
        // Both bounds are full dates, so the comparison covers the chosen day as well as the time,
        // but only the hour and minute are moved. For example, today at 09:00 with a default
        // pickup of 09:30 today becomes 09:30.
        if (selected.compareTo(min) < 0) { // less than minimum
            timePicker.setCurrentHour(min.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(min.get(Calendar.MINUTE));
        } if (selected.compareTo(max) > 0) { // more than maximum
            timePicker.setCurrentHour(max.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(max.get(Calendar.MINUTE));
        }
        timePicker.setOnTimeChangedListener(this);
    }

    final Calendar getSelectedDateTime() {
        Calendar selected = Calendar.getInstance();
        // Set the day
        selected.setTime(dates[dayPicker.getValue() - 1]);
        // Minute and hour replace those of the stored midnight; the seconds and milliseconds stay
        // as they were set in createContentView.
        selected.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        selected.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        return selected;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateTimeLimits();
    }
}
