/*
 * Robolectric tests of the order tracking screen and the background tracking service. newOrder
 * posts an order for the client made in setUp, and move drives it through the operator endpoint
 * with state, driver and car location fields. fetch and parse read the order back, and track opens
 * the screen for it. Tests then wait on screen texts, on map markers and polylines read by
 * reflection, on dialogs, and on the notification with id 100. Several tests stop the server to
 * exercise failure paths, and setUp can be run again mid-test to bring back a server and a client.
 */
package com.tx.passenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.GsonBuilder;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.Tests;
import com.tx.passenger.data.CancelReason;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.services.OrderStateService;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.ui.activities.OrderStateActivity;
import com.tx.passenger.ui.fragments.ConfirmCancelOrderDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String client;

    @Before
    public void setUp() throws Exception {
        Tests.device();
        client = Tests.newClient("200000041");
        new Preferences(app).setClientUuid(client);
    }

    /** A new order from Osu Castle (A) to Accra Mall (B), moved to the state when given. */
    private int newOrder(String state) throws Exception {
        // Single quotes are swapped for double quotes to form JSON, and the new id is taken from
        // the response parsed as an Order.
        int id = parse(Tests.http("POST", "/orders", client, "{'pickupTime':'2030-01-01 12:00:00','addresses':["
                + "{'street':'Osu Castle','latitude':5.5466,'longitude':-0.1839},"
                + "{'street':'Accra Mall','latitude':5.6223,'longitude':-0.1735}]}".replace('\'', '"'))).getId();
        // A null state leaves the order as the server created it.
        if (state != null) move(id, "state=" + state);
        return id;
    }

    /**
     * The operator endpoint is called without a client uuid; the form is URL-encoded, so callers
     * write a plus sign and a space as %2B and %20.
     */
    private static void move(int id, String form) throws Exception {
        Tests.http("POST", "/operator/orders/" + id, null, form);
    }

    private Order fetch(int id) throws Exception {
        return parse(Tests.http("GET", "/orders/" + id, client, null));
    }

    /**
     * The date format matches the pickupTime strings the tests send, so dates parse the same way
     * on both sides.
     */
    private static Order parse(String json) {
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(json, Order.class);
    }

    private ActivityController<OrderStateActivity> track(Order order) {
        // Full lifecycle, with the intent built by the activity's own factory, as the app opens
        // it.
        return Robolectric.buildActivity(OrderStateActivity.class, OrderStateActivity.createIntent(app, order)).setup();
    }

    private static String text(OrderStateActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the item from the latest dialog's ListView. */
    private static void pick(String item) throws Exception {
        Tests.await(() -> {
            View list = shadowOf(latest()).getView();
            for (int i = 0; latest().isShowing() && list instanceof ListView && i < ((ListView) list).getCount(); i++) {
                if (item.equals(((ListView) list).getItemAtPosition(i))) return ((ListView) list).performItemClick(null, i, 0);
            }
            return false;
        });
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** How many dialogs with that title are showing. */
    private static long showing(String title) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
                && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))).count();
    }

    /**
     * Opens the cancel menu and waits until the latest dialog is the one titled Cancel order
     * before returning it.
     */
    private static AlertDialog cancelConfirmation(OrderStateActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_cancel_order);
        Tests.await(() -> latest().isShowing() && "Cancel order".equals(shadowOf(latest()).getTitle().toString()));
        return latest();
    }

    @Test
    public void screenFollowsTheOrderCallsAndCancels() throws Exception {
        // The copy is fetched before the move, so the screen starts from the created state and
        // must pick up the newer one.
        int id = newOrder(null);
        Order stale = fetch(id);
        move(id, "state=SEARCHING_DRIVER");
        OrderStateActivity activity = track(stale).get();
        // the crouton of the state held at start (Crouton's text view has id 257)
        Tests.await(() -> activity.findViewById(257) != null && text(activity, 257).equals("Order created"));
        // the newer copy (SEARCHING_DRIVER) is applied and the next state poll shows it
        Tests.await(() -> app.getString(R.string.driver_search).equals(activity.getSupportActionBar().getTitle()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.order_status_layout_driver_search).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.order_status_layout_driver).getVisibility());
        GoogleMap map = ((SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.order_status_map)).getMap();
        // The map's private polylines and markers fields are read by reflection, since their
        // contents are not exposed publicly.
        List<Polyline> lines = ReflectionHelpers.getField(map, "polylines");
        // the routes asked for the stale and the newer copy may both land after the map is cleared
        Tests.await(() -> !lines.isEmpty() && text(activity, R.id.order_status_textView_pickup_time).equals("16 min"));
        // The last polyline holds two points, the pickup and the destination.
        assertEquals(2, lines.get(lines.size() - 1).getPoints().size());
        Map<Marker, ?> markers = ReflectionHelpers.getField(map, "markers");
        // Markers are taken in the map's key order: the pickup first, then the destination.
        List<Marker> list = new ArrayList<>(markers.keySet());
        assertEquals("Osu Castle", list.get(0).getTitle());
        assertEquals("Accra Mall", list.get(1).getTitle());

        // accepted: driver first name; once the car reports, after a failed ask, its marker at Labadi
        move(id, "state=ACCEPTED&driver_name=Kofi%20Mensah&driver_phone=%2B233244000111&car=Toyota");
        Tests.await(() -> text(activity, R.id.order_status_textView_driver_name).equals("Kofi"));
        move(id, "lat=5.5594&lng=-0.1498");
        // A third marker, the car, appears only after its location is reported.
        Tests.await(() -> markers.size() == 3);
        assertEquals("Toyota", text(activity, R.id.order_status_textView_car));
        assertEquals(5.5594, new ArrayList<>(markers.keySet()).get(2).getPosition().latitude, 1e-9);
        // with the client: route time from the car to B, after the next state poll and location poll (5 s each)
        move(id, "state=WITH_CLIENT");
        // The 20-second limit covers one state poll and one location poll.
        Tests.await(20000, () -> text(activity, R.id.order_status_textView_pickup_time).equals("14 min"));

        // call: driver dials the driver, operator fetches the phones
        shadowOf(app).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_call);
        pick("Driver");
        assertEquals("tel:+233244000111", Tests.nextStarted().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_call);
        // Operator leads to a second list of phones to pick from, while Driver dials straight
        // away.
        pick("Operator");
        pick("+233302765432");
        assertEquals("tel:+233302765432", Tests.nextStarted().getDataString());

        // cancel: No closes the confirmation; then confirm, pick a reason, the server cancels and the screen closes
        AlertDialog confirmation = cancelConfirmation(activity);
        confirmation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Tests.await(() -> !confirmation.isShowing());
        cancelConfirmation(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Item 1 of the reasons list is the one picked; the screen closes once the server has
        // cancelled.
        shadowOf(latest()).clickOnItem(1);
        Tests.await(activity::isFinishing);
        assertEquals(Order.State.CANCELED, fetch(id).getState());
    }

    @Test
    public void screenOpenedWithTheClientShowsTheDriver() throws Exception {
        int id = newOrder(null);
        move(id, "state=WITH_CLIENT&driver_name=Kofi%20Mensah&driver_phone=%2B233244000111&car=Toyota");
        OrderStateActivity activity = track(fetch(id)).get();
        Tests.await(() -> text(activity, R.id.order_status_textView_driver_name).equals("Kofi"));
    }

    @Test
    public void pollsOutliveANetworkErrorAndShowEachStateOnce() throws Exception {
        // The server is down before the screen opens, so its first polls fail.
        Tests.stopServer();
        OrderStateActivity activity = track(parse("{'id':1,'state':'CREATED','pickupTime':'2030-01-01 12:00:00',"
                + "'addresses':[{'street':'Osu Castle','latitude':5.5466,'longitude':-0.1839}]}".replace('\'', '"'))).get();
        // the first state and order polls fail
        Tests.settle();
        // the server is back, its order 1 cancelled: the next state poll (5 s) shows it, once
        setUp();
        // After the restart the first new order gets id 1, matching the id of the order the screen
        // was opened with.
        assertEquals(1, newOrder("CANCELED"));
        Tests.await(() -> showing(app.getString(R.string.order_canceled)) == 1);
        // the next order poll (20 s) takes the newer copy
        Tests.await(25000, () -> ReflectionHelpers.<Order>getField(activity, "order").getTimeUpdated() > 0);
        // Still one cancellation dialog after the order poll, so the state is not shown again.
        assertEquals(1, showing(app.getString(R.string.order_canceled)));
    }

    @Test
    public void failedRatingClosesItsProgress() throws Exception {
        OrderStateActivity activity = track(fetch(newOrder("DONE"))).get();
        // Idling shows the dialog for a finished order; its positive button is pressed after the
        // server stops.
        shadowOf(Looper.getMainLooper()).idle();
        Tests.stopServer();
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Tests.await(() -> Tests.shows(activity, R.string.network_unreachable));
        // The progress dialog must be closed after the failure, not left showing.
        assertEquals(0, showing(app.getString(R.string.please_wait)));
    }

    @Test
    public void cancelConfirmationRestoredFromAParcelOffersItsReasons() throws Exception {
        int id = newOrder(null);
        OrderStateActivity activity = track(fetch(id)).get();
        // Writing the arguments to a Parcel and reading them back mimics restoration; the class
        // loader is set so the CancelReason entries can be unmarshalled.
        Parcel parcel = Parcel.obtain();
        ConfirmCancelOrderDialog.newInstance(id, new CancelReason[] {new CancelReason(1, "Plans changed")})
                .getArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle args = Bundle.CREATOR.createFromParcel(parcel);
        args.setClassLoader(CancelReason.class.getClassLoader());
        ConfirmCancelOrderDialog dialog = new ConfirmCancelOrderDialog();
        dialog.setArguments(args);
        dialog.presentOn(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the reasons list, whose first item must be the reason restored
        // from the parcel.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Plans changed", latest().getListView().getItemAtPosition(0));
    }

    @Test
    public void finalStatesLeadToANewOrderWithoutBackgroundTracking() throws Exception {
        // Each final state gets its own order and screen. The dialog title depends on the state,
        // and only EXPIRED keeps the driver-search layout visible. The positive button opens a new
        // order, and stopping the screen starts no service.
        for (String state : new String[] {"DONE", "CANCELED", "EXPIRED"}) {
            ActivityController<OrderStateActivity> controller = track(fetch(newOrder(state)));
            OrderStateActivity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = latest();
            assertEquals(state.equals("DONE") ? "Thanks for the ride!" : state.equals("EXPIRED") ? "No car found"
                    : "Order cancelled", shadowOf(dialog).getTitle().toString());
            assertEquals(state.equals("EXPIRED") ? View.VISIBLE : View.INVISIBLE,
                    activity.findViewById(R.id.order_status_layout_driver_search).getVisibility());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(OrderActivity.class.getName(), Tests.nextStarted().getComponent().getClassName());
            controller.stop();
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void leavingARunningOrderTracksItInTheBackground() throws Exception {
        int running = newOrder(null);
        // Stopping the screen of a running order must start the tracking service with that order
        // as extra_order.
        track(fetch(running)).stop();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(OrderStateService.class.getName(), intent.getComponent().getClassName());
        assertEquals(running, ((Order) intent.getParcelableExtra("extra_order")).getId());
        move(running, "state=WITH_CLIENT");
        ServiceController<OrderStateService> first = Robolectric.buildService(OrderStateService.class, intent)
                .create().startCommand(0, 1);
        Thread.sleep(2000);
        int done = newOrder("DONE");
        ServiceController<OrderStateService> finished = service(fetch(done));
        // Both services post to notification 100, so the running order's on-route text is waited
        // for first and then the finished order's text, which replaces it.
        Tests.await(20000, () -> notified(R.string.on_route));
        Tests.await(10000, () -> notified(R.string.trip_finished));
        // a tap on the notification opens the order it tells of
        Intent open = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100)
                .contentIntent).getSavedIntent();
        assertEquals(done, ((Order) open.getParcelableExtra("extra_order")).getId());
        // The service tracking a finished order stops itself, while the one for the running order
        // keeps going.
        assertTrue(shadowOf(finished.get()).isStoppedBySelf());
        assertFalse(shadowOf(first.get()).isStoppedBySelf());
        first.destroy();
        finished.destroy();
    }

    @Test
    public void serviceStartedTwicePollsOnceAndStopsWhenAPollFails() throws Exception {
        Order running = fetch(newOrder("WITH_CLIENT"));
        // The same service instance gets a second start command, while once is a separate instance
        // for the same order.
        ServiceController<OrderStateService> twice = service(running).startCommand(0, 2);
        ServiceController<OrderStateService> once = service(running);
        Tests.await(20000, () -> notified(R.string.on_route));
        assertFalse(shadowOf(once.get()).isStoppedBySelf());
        twice.destroy();
        Tests.stopServer();
        // the next poll fails and stops the service; the destroyed one polls no more
        Tests.await(15000, () -> shadowOf(once.get()).isStoppedBySelf());
        assertFalse(shadowOf(twice.get()).isStoppedBySelf());
        once.destroy();
    }

    /** The tracking service as the app starts it for that order. */
    private ServiceController<OrderStateService> service(Order order) {
        OrderStateService.start(app, order);
        return Robolectric.buildService(OrderStateService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /**
     * True when notification 100 exists and its content text equals the given string.
     */
    private boolean notified(int state) {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        return notification != null && app.getString(state).equals(String.valueOf(shadowOf(notification).getContentText()));
    }
}
