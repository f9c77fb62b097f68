/*
 * Covers the order archive screen, loaded page by page from the stub server, and the about screen.
 * Each test starts with a confirmed client whose uuid is saved in Preferences. Orders are created
 * and completed directly through Tests.http. The archive's list is then scrolled to trigger
 * further pages and checked by its count.
 */
package com.tx.passenger.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.Tests;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.ui.activities.AboutActivity;
import com.tx.passenger.ui.activities.ArchiveActivity;
import com.tx.passenger.ui.activities.OrderActivity;
import com.tx.passenger.ui.fragments.ArchiveFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(app);

    @Before
    public void setUp() throws Exception {
        Tests.device();
        preferences.setClientUuid(Tests.newClient("200000071"));
    }

    /**
     * Looked up by tag each time, so after recreate the list comes from the current fragment.
     */
    private static ListView list(ArchiveActivity activity) {
        return ((ArchiveFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ArchiveFragment.TAG)).getListView();
    }

    /** Scrolls the list down, as the user would, binding the rows that come into view. */
    private static int scroll(ListView list) {
        // Scrolling far past the end brings the last rows into view; the idle pass runs what
        // binding them posted. The count includes any pending row.
        list.scrollListBy(100000);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getCount();
    }

    @Test
    public void archivePagesToTheEndAndRepeatsAnOrder() throws Exception {
        String client = preferences.getClientUuid();
        int last = 0;
        // Twelve orders, each set to DONE through the operator endpoint, so all of them belong in
        // the archive; last ends as the id of the newest.
        for (int i = 0; i < 12; i++) {
            String order = Tests.http("POST", "/orders", client, "{\"pickupTime\":\"2024-05-01 10:00:00\","
                    + "\"addresses\":[{\"street\":\"Street " + i + "\",\"comment\":\"c\","
                    + "\"latitude\":5.55,\"longitude\":-0.2}]}");
            // Takes the id out of the JSON answer by regex; an answer containing "id":42 gives 42.
            last = Integer.parseInt(order.replaceAll(".*\"id\":(\\d+).*", "$1"));
            Tests.http("POST", "/operator/orders/" + last, null, "state=DONE");
        }
        ActivityController<ArchiveActivity> controller = Robolectric.buildActivity(ArchiveActivity.class).setup();
        ListView list = list(controller.get());
        Tests.await(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // the first page of 10, newest first, and the pending row
        assertEquals(11, adapter.getCount());
        assertEquals(last, ((Order) adapter.getItem(0)).getId());
        // After the second page: 12 orders plus the pending row make 13, and row 11 is the oldest
        // order, id last - 11.
        Tests.await(() -> scroll(list) == 13);
        assertEquals(last - 11, ((Order) adapter.getItem(11)).getId());
        // the third page is empty: the pending row goes away, and no page is asked for again
        Tests.await(() -> scroll(list) == 12);
        // A further finished order, created after the empty page. If the list asked again its
        // count would grow, so five spaced scrolls that stay at 12 show no new request.
        Tests.http("POST", "/operator/orders/" + Integer.parseInt(Tests.http("POST", "/orders", client,
                "{\"addresses\":[]}").replaceAll(".*\"id\":(\\d+).*", "$1")), null, "state=DONE");
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            assertEquals(12, scroll(list));
        }
        // the orders survive a recreation without a new request
        controller.recreate();
        ListView again = list(controller.get());
        assertEquals(13, again.getAdapter().getCount());
        View row = again.getAdapter().getView(0, null, again);
        // Row 0 is the newest order, whose street is Street 11 from the loop's last pass.
        assertEquals("Street 11", ((TextView) row.findViewById(R.id.address_textView_name)).getText()
                .toString());

        // Position 1 is order last - 1. Confirming repeat_trip starts OrderActivity with it and
        // finishes the archive.
        again.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.repeat_trip), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(last - 1, ((Order) next.getParcelableExtra("extra_order")).getId());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aboutShowsTheServerTextAndHidesTheSpinner() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View spinner = activity.findViewById(R.id.about_progressBar);
        // Waiting for the spinner to be gone places the content check after the text has loaded.
        Tests.await(() -> spinner.getVisibility() == View.GONE);
        assertTrue(((TextView) activity.findViewById(R.id.about_textView_content)).getText().toString()
                .startsWith("Accra City Cabs"));
    }
}
