/*
 * Follows LaunchActivity's choices on startup against the stub server. A first launch saves
 * company settings and asks for the phone, and a known client is sent to its running order or to a
 * new one. An unknown client is cleared and relaunched, while network or Play services failures
 * end in dialogs that finish the activity. The last test checks how OnErrorAction turns each kind
 * of error into a crouton or a new screen. Every test starts from Tests.device(), and those that
 * need a client register one through the stub server first.
 */
package com.tx.passenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.Tests;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.location.AddressNotFoundExeption;
import com.tx.passenger.rx.actions.OnErrorAction;
import com.tx.passenger.ui.activities.LaunchActivity;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.ui.activities.OrderStateActivity;
import com.tx.passenger.ui.fragments.ConfirmPhoneFragment;
import com.tx.passenger.ui.fragments.GooglePlayServicesDialog;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(app);

    @Before
    public void setUp() {
        Tests.device();
    }

    /**
     * Builds a fresh activity through create, start and resume; the screens it opens are read
     * afterwards from the application's started-activity queue.
     */
    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void firstLaunchSavesTheCompanyAndAsksForThePhone() throws Exception {
        LaunchActivity activity = launch();
        // The checks below rely on the startup values being saved by the time the phone fragment
        // appears.
        Tests.await(() -> activity.getSupportFragmentManager().findFragmentByTag(ConfirmPhoneFragment.TAG) != null);
        // The values the stub server supplies: company 1, map center latitude 5.6037 and three car
        // types.
        assertEquals(1, preferences.getCompanyId());
        assertEquals(5.6037, preferences.getMapCenter().getLat(), 1e-6);
        assertEquals(3, CarType.all().toBlocking().single().size());
    }

    @Test
    public void clientWithARunningOrderIsTakenToIt() throws Exception {
        String client = Tests.newClient("200000001");
        // An order with no addresses is enough to be running; it is still in state CREATED when
        // the launch reads it.
        String order = Tests.http("POST", "/orders", client, "{\"addresses\":[]}");
        preferences.setClientUuid(client);
        launch();
        Intent next = Tests.nextStarted();
        assertEquals(OrderStateActivity.class.getName(), next.getComponent().getClassName());
        Order extra = next.getParcelableExtra("extra_order");
        // The stub's JSON answer is matched on its id field rather than parsed.
        assertTrue(order.contains("\"id\":" + extra.getId()));
        assertEquals(Order.State.CREATED, extra.getState());
    }

    @Test
    public void clientWithoutARunningOrderStartsANewOne() throws Exception {
        preferences.setClientUuid(Tests.newClient("200000002"));
        LaunchActivity activity = launch();
        assertEquals(OrderActivity.class.getName(), Tests.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownClientIsForgottenAndRelaunched() throws Exception {
        // A uuid the server does not know is removed from Preferences, and LaunchActivity is
        // started again.
        preferences.setClientUuid("unknown-client");
        launch();
        assertEquals(LaunchActivity.class.getName(), Tests.nextStarted().getComponent().getClassName());
        assertNull(preferences.getClientUuid());
    }

    @Test
    public void networkErrorDialogOkFinishes() throws Exception {
        // With the server stopped, the startup request cannot connect. The server stays down until
        // Tests.server runs again, which the next test's device() does.
        Tests.stopServer();
        LaunchActivity activity = launch();
        Tests.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.network_unreachable),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPlayServicesErrorDialogFinishesOnDismiss() {
        // Without the Play services package, the error dialog is already showing right after
        // launch, with no looper idle needed.
        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        LaunchActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dismissing the dialog, not a button, is what finishes the activity here.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playServicesDialogInstallQueuesTheDownloadAndCancelCloses() {
        LaunchActivity activity = launch();
        // Install queues exactly one DownloadManager request and finishes the activity; a second
        // launch then checks cancel on its own dialog.
        playServicesDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertTrue(activity.isFinishing());
        LaunchActivity other = launch();
        AlertDialog dialog = playServicesDialog(other);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing() && other.isFinishing());
    }

    private static AlertDialog playServicesDialog(LaunchActivity activity) {
        // Shows the dialog fragment by hand; the idle pass runs the fragment transaction, which
        // creates the AlertDialog.
        new GooglePlayServicesDialog().show(activity.getSupportFragmentManager(), GooglePlayServicesDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void errorsBecomeMessagesOrScreens() throws Exception {
        LaunchActivity activity = launch();
        // Network failures, HTTP 400 and 500, and AddressNotFoundExeption each become a crouton;
        // 401 and 404 start a screen instead.
        assertShows(activity, RetrofitError.networkError("u", new IOException()), R.string.network_unreachable);
        assertShows(activity, httpError(400), R.string.unexpected_error);
        assertShows(activity, httpError(500), R.string.unexpected_error);
        assertShows(activity, new AddressNotFoundExeption("x"), R.string.address_not_found);
        // Drops the activities queued by the launch itself, so nextStarted answers the one that
        // OnErrorAction starts.
        shadowOf(app).clearNextStartedActivities();
        // 401 restarts LaunchActivity, and 404 opens OrderActivity.
        new OnErrorAction(activity, "test", "test").call(httpError(401));
        assertEquals(LaunchActivity.class.getName(), Tests.nextStarted().getComponent().getClassName());
        new OnErrorAction(activity, "test", "test").call(httpError(404));
        assertEquals(OrderActivity.class.getName(), Tests.nextStarted().getComponent().getClassName());
    }

    private static RetrofitError httpError(int status) {
        // A Retrofit HTTP error with the given status, an empty reason, no headers and no body;
        // only the status differs between calls.
        return RetrofitError.httpError("u", new Response("u", status, "", Collections.emptyList(), null), null, null);
    }

    private void assertShows(LaunchActivity activity, Throwable error, int text) throws Exception {
        // Each call uses a new OnErrorAction. Earlier croutons may still be shown, so the check
        // only needs the expected text to be present somewhere in the window.
        new OnErrorAction(activity, "test", "test").call(error);
        Tests.await(() -> Tests.shows(activity, text));
    }
}
