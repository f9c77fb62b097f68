/*
 * Walks the user through confirming a phone number. First a code is requested for the typed
 * number; then the number, the code and the device id are sent to the api. codeRequested switches
 * the screen between these two steps in updateViewState, and codeRequestTime drives a one-minute
 * countdown before the resend button appears. Both values are saved in onSaveInstanceState and
 * restored in onCreateView, while a fresh start instead prefills the number from the device. A
 * successful confirmation stores the returned client uuid and starts OrderActivity.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.rx.actions.OnErrorAction;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.utils.Croutons;
import com.tx.passenger.utils.Strings;
import com.tx.passenger.utils.Utils;

import javax.inject.Inject;

import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

/**
 * Fragment to confirm phone number
 */

public class ConfirmPhoneFragment extends Fragment {

    public static final String TAG = ConfirmPhoneFragment.class.getSimpleName();
    /**
     * 60 * 1000 ms, one minute between a successful code request and the resend button showing.
     */
    private static final long CODE_RESEND_INTERVAL = 60 * 1000;
    /**
     * Set by ButterKnife.inject in onCreateView and null until then.
     */
    EditText phoneEditText;
    EditText codeEditText;
    Button requestCodeButton;
    Button confirmPhoneButton;
    TextView resendTimeTextView;
    Button resendCodeButton;
    FrameLayout noCodeLayout;

    @Inject Api api;
    @Inject Preferences preferences;
    /**
     * Wall-clock ms of the last successful code request, or 0 before one succeeds.
     */
    long codeRequestTime;
    /**
     * True once a code request has succeeded; it selects which step updateViewState shows.
     */
    boolean codeRequested;
    /**
     * Expected phone length from resources. It is used both to trim the prefilled number and as
     * the minimum length in isPhoneValid.
     */
    private int phoneLength;

    private CountDownTimer resendTimer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(getString(R.string.confirming_phone));
        // Injection runs here, after onCreateView, so api and preferences are still null while the
        // view is built; only the later click handlers use them.
        App.get(getActivity()).inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate because onCreateView's prefill already needs it.
        phoneLength = getResources().getInteger(R.integer.phone_length);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_phone, container, false);
        ButterKnife.inject(this, view);
        // A restored state brings back the step and the request time; only a fresh start prefills
        // the number.
        if (savedInstanceState != null) {
            codeRequested = savedInstanceState.getBoolean(STATE_CODE_REQUESTED, false);
            codeRequestTime = savedInstanceState.getLong(STATE_CODE_REQUEST_TIME, 0);
        } else {
            prefillPhoneNumber();
        }
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the phone keyboard requests the code; returning true consumes the action
                // so the keyboard does nothing more.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    requestCode();
                    return true;
                }
                return false;
            }
        });
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId,
                                                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmPhoneNumber();
                    return true;
                }
                return false;
            }
        });
        // Runs after the restore above, so a restored codeRequested reopens the code step and
        // restarts the countdown from the saved time.
        updateViewState();

        return view;
    }

    private void prefillPhoneNumber() {
        TelephonyManager tMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            // The device may report no number, in which case the field stays empty.
            String phone = tMgr.getLine1Number();
            if (!Strings.isEmpty(phone)) {
                int len = phone.length();
                // Keeps the last phoneLength characters. For example, with phoneLength 9 the
                // 13-character "+123456789012" becomes "456789012".
                if (len > phoneLength) {
                    phone = phone.substring(len - phoneLength);
                }
                phoneEditText.setText(phone);
            }
        }
    }

    /**
     * Every call in the requested state starts a new countdown through startResendTimer.
     */
    final void updateViewState() {
        if (codeRequested) { // Code is requested
            phoneEditText.setEnabled(false);
            codeEditText.setVisibility(View.VISIBLE);
            requestCodeButton.setVisibility(View.GONE);
            confirmPhoneButton.setVisibility(View.VISIBLE);
            noCodeLayout.setVisibility(View.VISIBLE);
            startResendTimer();
        } else {
            phoneEditText.setEnabled(true);
            codeEditText.setVisibility(View.INVISIBLE);
            requestCodeButton.setVisibility(View.VISIBLE);
            confirmPhoneButton.setVisibility(View.GONE);
            noCodeLayout.setVisibility(View.GONE);
        }
    }

    void requestCode() {
        // When the number is empty or short, validation puts the error on the field and nothing is
        // sent.
        if (isPhoneValid()) {
            final DialogFragment fragment = Dialog.createProgressBuilder(getFragmentManager(), getActivity()).show();
            // The number is sent as typed, and the reply's content is ignored.
            AndroidObservable.bindFragment(this, api.requestCode(phoneEditText.getText().toString()))
                    .subscribe(new Action1<Object>() {
                        @Override public void call(Object ignored) {
                            fragment.dismiss();
                            codeRequested = true;
                            // The time is recorded before updateViewState, so the countdown starts
                            // from the full minute.
                            codeRequestTime = System.currentTimeMillis();
                            updateViewState();
                            Croutons.info(getActivity(), getString(R.string.code_requested)).show();
                        }
                    }, new OnErrorAction(getActivity(), "Request Code", TAG) {
                        @Override public void call(Throwable o) {
                            handleError(o);
                        }

                        // Any failure returns to the first step and re-enables the phone field.
                        @Override public void handleError(Throwable error) {
                            super.handleError(error);
                            fragment.dismiss();
                            codeRequested = false;
                            updateViewState();
                        }

                        // A forbidden reply shows the black-list message; this override does not
                        // call the base method.
                        @Override public void handleForbidden() {
                            Croutons.info(getActivity(), getString(R.string.number_in_black_list)).show();
                        }
                    });
        }
    }

    void confirmPhoneNumber() {
        // The code is checked only once the phone passes, because && stops at the first false.
        if (validateInputs()) {
            String phone = phoneEditText.getText().toString();
            String code = codeEditText.getText().toString();
            final DialogFragment fragment = Dialog.createProgressBuilder(getFragmentManager(), getActivity()).show();
            AndroidObservable.bindFragment(this, api.confirmPhone(phone, code, Utils.getDeviceId(getActivity())))
                    .subscribe(new Action1<String>() {
                        // The answer is the new client uuid; it is stored and a new order opens.
                        @Override public void call(String clientUuid) {
                            preferences.setClientUuid(clientUuid);
                            fragment.dismiss();
                            OrderActivity.start(getActivity());
                        }
                    }, new OnErrorAction(getActivity(), "Confirm phone", TAG) {
                        @Override public void call(Throwable o) {
                            handleError(o);
                        }

                        @Override public void handleError(Throwable error) {
                            super.handleError(error);
                            fragment.dismiss();
                        }

                        // After a wrong code, if more than CODE_RESEND_INTERVAL has passed since
                        // the request, updateViewState runs again. The remaining time is then zero
                        // or less, so the countdown finishes at once and the resend button shows.
                        @Override public void handleBadRequest() {
                            Croutons.alert(getActivity(), getString(R.string.not_valid_code)).show();
                            if (System.currentTimeMillis() - codeRequestTime > CODE_RESEND_INTERVAL) {
                                updateViewState();
                            }
                        }
                    });
        }
    }

    private boolean validateInputs() {
        return isPhoneValid() && isCodeValid();
    }

    private boolean isCodeValid() {
        boolean valid = false;
        String code = codeEditText.getText().toString();
        if (Strings.isEmpty(code)) {
            codeEditText.setError(getString(R.string.error_empty_field));
        } else if (code.length() < 4) {
            codeEditText.setError(getString(R.string.error_short_code));
        } else {
            valid = true;
        }
        return valid;
    }

    private boolean isPhoneValid() {
        boolean valid = false;
        String phone = phoneEditText.getText().toString();
        if (Strings.isEmpty(phone)) {
            phoneEditText.setError(getString(R.string.error_empty_field));
        } else if (phone.length() < phoneLength) {
            phoneEditText.setError(getString(R.string.error_short_phone_number));
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the constants at the end of the class, and onCreateView reads them back.
        outState.putBoolean(STATE_CODE_REQUESTED, codeRequested);
        outState.putLong(STATE_CODE_REQUEST_TIME, codeRequestTime);
    }

    /**
     * Shows count down
     */
    private void startResendTimer() {
        // Time left of the minute. For example, a request made 15000 ms ago leaves 45000 ms, so
        // the text counts down from about 45 seconds.
        final long time = CODE_RESEND_INTERVAL - (System.currentTimeMillis() - codeRequestTime);
        resendCodeButton.setVisibility(View.GONE);
        resendTimeTextView.setVisibility(View.VISIBLE);
        final String noCode = getString(R.string.no_code);
        resendTimer = new CountDownTimer(time, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                // Whole seconds, rounded down by the integer division.
                String seconds = String.valueOf(millisUntilFinished / 1000);
                resendTimeTextView.setText(noCode + " " + seconds);
            }
            @Override public void onFinish() {
                resendCodeButton.setVisibility(View.VISIBLE);
                resendTimeTextView.setVisibility(View.GONE);
            }
        };
        resendTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The countdown is cancelled whenever the fragment stops.
        cancelResendTimer();
    }

    private void cancelResendTimer() {
        // resendTimer stays null until the code step has been shown once.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    private static final String STATE_CODE_REQUESTED = "state_code_requested";
    private static final String STATE_CODE_REQUEST_TIME = "state_code_request_time";
}
