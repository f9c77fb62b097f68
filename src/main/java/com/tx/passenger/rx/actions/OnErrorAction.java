/*
 * An Rx error callback that logs each throwable under the given tag and message, then turns it
 * into a user-facing reaction. A Retrofit error with no response becomes a "network unreachable"
 * alert. HTTP statuses are mapped: 400 and 500 show an unexpected-error alert, 401 relaunches the
 * launch screen, 403 also clears the stored client uuid first, and 404 opens the order screen. A
 * missing address shows its own alert. The handlers are public so that subclasses can override one
 * reaction and keep the rest.
 */
package com.tx.passenger.rx.actions;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.location.AddressNotFoundExeption;
import com.tx.passenger.ui.activities.LaunchActivity;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.utils.Croutons;

import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.functions.Action1;

public class OnErrorAction implements Action1<Throwable> {
    private Context context;

    private String message;

    private String tag;

    /**
     * Only the 403 path uses this, to clear the client uuid.
     */
    Preferences preferences;

    @Override
    public void call(Throwable throwable) {
        handleError(throwable);
    }

    public OnErrorAction(Context context, String message, String tag) {
        this.context = context;
        this.message = message;
        this.tag = tag;
        preferences = new Preferences(context);
    }

    public void handleError(Throwable t) {
        Log.e(tag, message, t);

        if (t instanceof RetrofitError) {
            RetrofitError error = (RetrofitError) t;
            Response response = error.getResponse();
            // A Retrofit error without a response means no HTTP reply arrived, so it is treated as
            // a connectivity failure.
            if (response == null) {
                handleNetworkError();
            } else {
                // Statuses without a case, such as 502, and throwables of other types are only
                // logged.
                switch (response.getStatus()) {
                    case 400:
                        this.handleBadRequest();
                        break;
                    case 401:
                        this.handleUnauthorized();
                        break;
                    case 403:
                        this.handleForbidden();
                        break;
                    case 404:
                        this.handleNotFound();
                        break;
                    case 500:
                        this.handleServerError();
                        break;
                }
            }
        } else if (t instanceof AddressNotFoundExeption) {
            this.handleAddressNotFound();
        }
    }

    public void handleBadRequest() {
        showError(this.context.getString(R.string.unexpected_error));
    }

    public void handleServerError() {
        showError(this.context.getString(R.string.unexpected_error));
    }

    public void handleAddressNotFound() {
        showError(this.context.getString(R.string.address_not_found));
    }

    public void handleNotFound() {
        OrderActivity.start(this.context);
    }

    public void handleForbidden() {
        // With the uuid cleared, getClientUuid returns null from then on, before the launch screen
        // starts.
        this.preferences.setClientUuid(null);
        LaunchActivity.start(this.context);
    }

    public void handleUnauthorized() {
        LaunchActivity.start(this.context);
    }

    public void handleNetworkError() {
        showError(this.context.getString(R.string.network_unreachable));
    }

    private void showError(String errorMessage) {
        // Alerts need an Activity. With any other context, such as a Service, the error is only
        // logged.
        if (context instanceof Activity) {
            Croutons.alert((Activity) context, errorMessage).show();
        }
    }
}
