// Stand-in for SimonVT's TimePicker backport: the platform TimePicker with the library's listener type.
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Platform picker relaying time changes to the library listener, itself as view.
 */
public class TimePicker extends android.widget.TimePicker {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
        super.setOnTimeChangedListener(listener == null ? null
                : (view, hourOfDay, minute) -> listener.onTimeChanged(this, hourOfDay, minute));
    }
}
