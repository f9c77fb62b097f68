/*
 * The entry screen, which first checks that Google Play services is usable and blocks with a
 * non-cancelable dialog when it is not. On first creation it shows the launching fragment. Later
 * it can switch that fragment to phone confirmation, or hand off to the order-state screen. While
 * the activity is started it keeps a subscription to the injected location stream and ignores the
 * values.
 */
package com.tx.passenger.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.ui.fragments.ConfirmPhoneFragment;
import com.tx.passenger.ui.fragments.GooglePlayServicesDialog;
import com.tx.passenger.ui.fragments.LaunchingFragment;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.observers.EmptyObserver;

public class LaunchActivity extends AppCompatActivity {

    private static final String TAG = LaunchActivity.class.getSimpleName();

    @Inject
    Preferences preferences;

    @Inject
    Observable<Location> locationObservable;

    private Subscription subscription;

    public static void start(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        // NEW_TASK allows starting from a context that is not an activity, such as a service.
        // CLEAR_TOP removes activities above an existing LaunchActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // A calling activity is finished, so it is not left behind the launch screen.
        if (context instanceof FragmentActivity) {
            ((FragmentActivity) context).finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);

        App.get(this).inject(this);

        checkGooglePlayServices();

        // After recreation the fragment manager restores the current fragment, so the launching
        // fragment is added only on first creation.
        if (savedInstanceState == null) {
            showLaunchingFragment();
        }
    }

    public void showLaunchingFragment() {
        LaunchingFragment launchingFragment = new LaunchingFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, launchingFragment, LaunchingFragment.TAG)
                .commit();
    }

    /**
     * This replaces whichever fragment is in R.id.content, using the same container as the
     * launching fragment.
     */
    public void showConfirmPhoneFragment() {
        ConfirmPhoneFragment confirmPhoneFragment = new ConfirmPhoneFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, confirmPhoneFragment, ConfirmPhoneFragment.TAG)
                .commit();
    }

    public void loadOrderFragment(Order order) {
        OrderStateActivity.start(this, order);
    }

    private void checkGooglePlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            // A resource flag chooses between Play services' own error dialog and the app's
            // GooglePlayServicesDialog. Both are made non-cancelable.
            if (getResources().getBoolean(R.bool.play_store_available)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0);
                dialog.setCancelable(false);
                // Dismissing the Play services dialog closes the activity.
                dialog.setOnDismissListener(new Dialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                dialog.show();
            } else {
                GooglePlayServicesDialog googlePlayServicesDialog = new GooglePlayServicesDialog();
                googlePlayServicesDialog.setCancelable(false);
                googlePlayServicesDialog.show(getSupportFragmentManager(), GooglePlayServicesDialog.TAG);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart always sets the subscription before onStop can run, so it is not null here.
        subscription.unsubscribe();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // EmptyObserver ignores every value, error and completion.
        subscription = locationObservable.subscribe(new EmptyObserver());
    }
}
