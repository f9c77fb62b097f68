package com.tx.passenger.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that reports touch down and up on its children (the map) before passing the event on.
 */
public class TouchableWrapper extends FrameLayout {
    private OnTouchedListener listener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchedListener(OnTouchedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onTouchDown();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                listener.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Told when a finger goes down on or lifts from a TouchableWrapper.
     */
    public interface OnTouchedListener {
        void onTouchDown();

        void onTouchUp();
    }
}
