/*
 * Binds the views of a ConfirmPhoneFragment layout to its fields and wires its buttons to the
 * fragment's methods. inject looks up each id under source through the ButterKnife finder, which
 * throws with the given description if a required view is missing. reset clears the same seven
 * fields so the fragment no longer holds the views. The request button and the resend button both
 * call requestCode, so either one starts a new code request.
 */
package com.tx.passenger.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;

/**
 * Injects views for ConfirmPhoneFragment
 */

public class ConfirmPhoneFragment$$ViewInjector {
    /**
     * target is final because the click listeners below capture it and call its methods later.
     */
    public static void inject(ButterKnife.Finder finder, final ConfirmPhoneFragment target, Object source) {
        target.phoneEditText = (EditText) finder.findRequiredView(source, R.id.confirm_phone_editText_phone, "field 'phoneEditText'");
        target.codeEditText = (EditText) finder.findRequiredView(source, R.id.confirm_phone_editText_code, "field 'codeEditText'");
        View view;
        // The description names both the field and the method, so an error for a missing id shows
        // what depended on it.
        view = finder.findRequiredView(source, R.id.confirm_phone_button_request_code, "field 'requestCodeButton' and method 'requestCode'");
        target.requestCodeButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.requestCode();
                    }
                });
        view = finder.findRequiredView(source, R.id.confirm_phone_button_confirm, "field 'confirmPhoneButton' and method 'confirmPhoneNumber'");
        target.confirmPhoneButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.confirmPhoneNumber();
                    }
                });
        target.resendTimeTextView = (TextView) finder.findRequiredView(source, R.id.confirm_phone_textView_resend_time, "field 'resendTimeTextView'");
        // Resend goes through requestCode, the same path as the first request.
        view = finder.findRequiredView(source, R.id.confirm_phone_button_resend_code, "field 'resendCodeButton' and method 'requestCode'");
        target.resendCodeButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            View p0
                    ) {
                        target.requestCode();
                    }
                });
        target.noCodeLayout = (FrameLayout) finder.findRequiredView(source, R.id.confirm_phone_layout_no_code, "field 'noCodeLayout'");
    }

    /**
     * Only the fields are cleared; the click listeners set in inject stay on the views.
     */
    public static void reset(ConfirmPhoneFragment target) {
        target.phoneEditText = null;
        target.codeEditText = null;
        target.requestCodeButton = null;
        target.confirmPhoneButton = null;
        target.resendTimeTextView = null;
        target.resendCodeButton = null;
        target.noCodeLayout = null;
    }
}
