/*
 * Robolectric tests of the order screen, run against the server that Tests talks to. Each test
 * starts from a stored client and two saved car types. It opens the order activity, optionally
 * after a simulated GPS fix has passed through the launch screen. It then fills address rows by
 * answering the picker's result itself and checks the rows, the price, the submit step and the
 * menu actions. The helpers share the activity and list fields, so open must run before row, pick
 * or assertRows.
 */
package com.tx.passenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.Tests;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.RecentAddress;
import com.tx.passenger.ui.activities.AboutActivity;
import com.tx.passenger.ui.activities.ArchiveActivity;
import com.tx.passenger.ui.activities.LaunchActivity;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.ui.activities.OrderStateActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Reused as the destination in several picks; its coordinates are what the price assertions
     * measure distances from.
     */
    private static final Address OSU = new Address("Osu Castle", null, null, 5.5466, -0.1839);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uuid of the client made in setUp; submitSavesRecentsAndCreatesThePreOrder reads that
     * client's order status with it.
     */
    private String client;
    private OrderActivity activity;
    private ListView list;

    /**
     * The client uuid must be stored before any activity is built so the screens act for that
     * client; open waits for the car type label to read Standard, one of the two types saved here.
     */
    @Before
    public void setUp() throws Exception {
        Tests.device();
        new Preferences(app).setClientUuid(client = Tests.newClient("233000002"));
        new CarType(1, "Standard").save();
        new CarType(2, "Comfort").save();
    }

    /**
     * With located true, a fix is simulated and the launch screen must hand over to the order
     * screen; the order screen is then built and open waits until the car type and, for a fix, row
     * A's name (Accra Mall) are shown.
     */
    private void open(boolean located) throws Exception {
        if (located) {
            Location near = new Location(LocationManager.GPS_PROVIDER);
            near.setLatitude(5.6221);
            near.setLongitude(-0.1730);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(near);
            // as on a device, the launch screen still holds the shared location stream when the order screen starts
            Robolectric.buildActivity(LaunchActivity.class).setup();
            assertEquals(OrderActivity.class.getName(), next());
        }
        activity = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Kept in a field so row and assertRows read the adapter the activity actually fills.
        list = (ListView) activity.findViewById(R.id.order_listView_addresses);
        Tests.await(() -> "Standard".equals(text(activity.getWindow().getDecorView(), R.id.order_textView_car_type)));
        if (located) {
            Tests.await(() -> "Accra Mall".equals(text(row(0), R.id.address_textView_name)));
        }
    }

    /**
     * Asks the adapter for a new view with nothing to recycle, so the texts read from it reflect
     * the adapter's current data.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A row click starts the picker for a result; instead of running the picker, the test hands
     * back the address and the clicked position as its result extras.
     */
    private void pick(int position, Address address) {
        activity.onListItemClick(position);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, OrderActivity.RESULT_OK,
                new Intent().putExtra("extra_address", address).putExtra("extra_position", position));
    }

    /**
     * The list holds three rows beyond the address count, so assertRows(2) expects getCount() to
     * be 5.
     */
    private void assertRows(int count) {
        assertEquals(count + 3, list.getCount());
    }

    /**
     * Class name of the next activity that Tests reports as started, used to check where a screen
     * navigated.
     */
    private String next() throws Exception {
        return Tests.nextStarted().getComponent().getClassName();
    }

    @Test
    public void newOrderTakesTheLocationAndGrowsItsRows() throws Exception {
        open(true);
        View window = activity.getWindow().getDecorView(), price = window.findViewById(R.id.order_layout_price);
        assertEquals(app.getString(R.string.pickup_time_now), text(window, R.id.order_textView_pickup_time));
        // Rows are labelled by letters, so the located pickup is A and the empty destination is B.
        assertEquals("AB", text(row(0), R.id.address_textView_position) + text(row(1), R.id.address_textView_position));
        // The pickup row offers no delete control, while the destination row does.
        assertEquals(View.GONE, row(0).findViewById(R.id.address_layout_delete).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.address_layout_delete).getVisibility());
        // No price is shown while only the pickup is set.
        assertFalse(price.isShown());
        // Replacing row A keeps the row count at 2; filling B at 116 adds a trailing row, giving
        // 3.
        pick(0, new Address("Labadi Beach", null, null, 5.5594, -0.1498));
        assertRows(2);
        pick(1, OSU);
        assertRows(3);
        // the tariff's 10 + 3.5 a km over the 4.03 km from Labadi Beach to Osu Castle
        Tests.await(() -> price.isShown() && "24.12".equals(text(window, R.id.order_textView_price)));
        pick(2, new Address("Makola Market", null, null, 5.5497, -0.2088));
        pick(3, OSU);
        assertRows(4);
        // Lets work pending from the picks finish before the delete, so the awaited price can
        // reflect the shortened route.
        Tests.settle();
        row(1).findViewById(R.id.address_button_delete).performClick();
        assertRows(3);
        // repriced over the 6.62 km from Labadi Beach to Makola Market, now row B
        Tests.await(() -> "33.16".equals(text(window, R.id.order_textView_price)));
    }

    /**
     * Saves state from an activity that was only created, before its order arrived, and restores a
     * second activity from it; the restored screen must still reach the loaded state with its car
     * type shown.
     */
    @Test
    public void screenRecreatedBeforeItsNewOrderArrivesCreatesOne() throws Exception {
        ActivityController<OrderActivity> first = Robolectric.buildActivity(OrderActivity.class).create();
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        activity = Robolectric.buildActivity(OrderActivity.class).setup(state).get();
        Tests.await(() -> "Standard".equals(text(activity.getWindow().getDecorView(), R.id.order_textView_car_type)));
    }

    @Test
    public void submitSavesRecentsAndCreatesThePreOrder() throws Exception {
        open(true);
        pick(1, OSU);
        // A pickup an hour ahead makes this a pre-order, which the toast at 148 checks.
        activity.onDateTimeSelect(new Date(System.currentTimeMillis() + 3600 * 1000));
        // Drops earlier start records so the check at 147 sees the screen started by submit.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.order_button_submit).performClick();
        Tests.await(() -> activity.isFinishing());
        assertEquals(OrderStateActivity.class.getName(), next());
        assertEquals(app.getString(R.string.pre_order_notification), ShadowToast.getTextOfLatestToast());
        // The two recents are the located pickup and the picked destination.
        assertEquals(2, RecentAddress.getAll().toBlocking().single().size());
        String status = Tests.http("GET", "/orders/status", client, null);
        assertTrue(status, status.contains("Accra Mall") && status.contains("Osu Castle"));
        // the empty trailing row is not kept as an address at 0,0
        assertEquals(status, 2, new JsonParser().parse(status).getAsJsonObject()
                .getAsJsonObject("order").getAsJsonArray("addresses").size());
    }

    @Test
    public void withoutPickupNothingIsSentAndMenuAndBackWork() throws Exception {
        // Without a fix the pickup stays empty, so submit must only warn and open no dialog.
        open(false);
        activity.findViewById(R.id.order_button_submit).performClick();
        Tests.await(() -> Tests.shows(activity, R.string.set_pickup_address));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity).clickMenuItem(R.id.action_call);
        // The call menu loads phone numbers asynchronously, so the wait covers both the dialog and
        // its list view.
        Tests.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && phones() instanceof ListView);
        ((ListView) phones()).performItemClick(null, 1, 1);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+233302765432", dial.getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_archive);
        assertEquals(ArchiveActivity.class.getName(), next());
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), next());
        // Back first asks for confirmation; the main looper is idled so the dialog is created
        // before it is read.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_confirmation), shadowOf(dialog).getMessage().toString());
        // Only the positive button finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Content view of the latest dialog; it is a ListView once the phone list has loaded.
     */
    private static View phones() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }
}
