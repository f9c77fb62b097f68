/*
 * Exercises the address picker screen for positions 0 (pickup in these tests) and 1 (destination):
 * map moves, drags, the search list of recent and geocoded addresses, and the result intent. setUp
 * gives every test one service area, a map center and one saved recent address. Helpers open the
 * activity with an address and position, read its text fields and move the map camera. Others
 * wait, through Tests.await, for the address field or a crouton to show a given text.
 */
package com.tx.passenger.ui;

import static com.taxi.passenger.pokicab.accra.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.Tests;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.LatLng;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.db.RecentAddress;
import com.tx.passenger.ui.activities.AddressActivity;
import com.tx.passenger.ui.adapters.SearchAdapter;
import com.tx.passenger.ui.fragments.AddressSearchFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AddressActivity activity;

    @Before
    public void setUp() {
        Tests.device();
        // One area given by two corners, 5.45,-0.35 and 5.75,0.05; the point 5.6223,-0.1735 used
        // below lies inside it, while 51.5,-0.12 lies outside.
        new Preferences(app).setAreas(
                Collections.singletonList(new LatLng[]{new LatLng(5.45, -0.35), new LatLng(5.75, 0.05)}));
        new Preferences(app).setMapCenter(new LatLng(5.6037, -0.1870));
        // The only recent address, which the search list shows as [Osu Castle] while the query is
        // empty.
        new RecentAddress(new Address("Osu Castle", null, "Castle Road", 5.5466, -0.1839), 1).save();
    }

    /**
     * Address and position travel as the extras extra_address and extra_position, and the done
     * button hands both back in its result.
     */
    private void open(Address address, int position) {
        activity = Robolectric.buildActivity(AddressActivity.class, new Intent(app, AddressActivity.class)
                .putExtra("extra_address", address).putExtra("extra_position", position)).setup().get();
    }

    private String text(int viewId) {
        View view = activity.findViewById(viewId);
        // Answers null while the view is absent, so awaitAddress's equals check just stays false
        // instead of throwing.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private void awaitAddress(String text) throws Exception {
        Tests.await(() -> text.equals(text(id.address_map_editText_address)));
    }

    private void awaitCrouton(int text) throws Exception {
        Tests.await(() -> Tests.shows(activity, text));
        // Cancelled after the match so that a later awaitCrouton cannot be satisfied by this
        // crouton still on screen.
        Crouton.cancelAllCroutons();
    }

    /**
     * Moves the camera at once to zoom 17, using the Maps LatLng type, which is not the app's own
     * data.LatLng.
     */
    private void move(double lat, double lng) {
        ((MapView) activity.findViewById(id.map)).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(
                new com.google.android.gms.maps.model.LatLng(lat, lng), 17));
    }

    /**
     * Asserts RESULT_OK before answering the intent, so an address the screen rejects fails the
     * test here.
     */
    private Intent done() {
        activity.findViewById(id.address_map_button_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void pickupFollowsTheMapInsideTheAreasOnly() throws Exception {
        open(new Address(), 0);
        awaitAddress("Kotoka International Airport");
        // Lets late answers for the starting position arrive before the camera moves, so they
        // cannot overwrite what follows.
        Tests.settle();
        // 51.5,-0.12 is outside the setUp area, so region_not_supported appears and the address
        // field is emptied.
        move(51.5, -0.12);
        awaitCrouton(R.string.region_not_supported);
        assertEquals("", text(id.address_map_editText_address));
        // Done with an empty field shows set_address and keeps the activity open.
        activity.findViewById(id.address_map_button_done).performClick();
        awaitCrouton(R.string.set_address);
        assertFalse(activity.isFinishing());
        move(5.6223, -0.1735);
        awaitAddress("Accra Mall");
        ((TextView) activity.findViewById(id.address_map_editText_comment)).setText("Main gate");
        Intent result = done();
        Address address = result.getParcelableExtra("extra_address");
        // The Address prints as its name, the comment is read separately, and position 0 comes
        // back unchanged.
        assertEquals("Accra Mall Main gate 0", address + " " + address.getComment() + " "
                + result.getIntExtra("extra_position", -1));
    }

    /** A device that refuses the app its location. */
    @Implements(LocationManager.class)
    public static class DeniedLocation extends ShadowLocationManager {
        /**
         * Every provider lookup throws SecurityException, so the screen gets no last known
         * location to start from.
         */
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            throw new SecurityException("no location permission");
        }
    }

    @Test
    @Config(shadows = DeniedLocation.class)
    public void pickupOpensWithoutAnAddressOrALocation() throws Exception {
        // A null address, no location and a map center outside the area: the screen opens on
        // region_not_supported, yet moving into the area still yields an address.
        new Preferences(app).setMapCenter(new LatLng(51.5, -0.12));
        open(null, 0);
        awaitCrouton(R.string.region_not_supported);
        move(5.6223, -0.1735);
        awaitAddress("Accra Mall");
        assertEquals("Accra Mall", done().getParcelableExtra("extra_address").toString());
    }

    @Test
    public void destinationIsGeocodedAnywhereAfterTheDragEnds() throws Exception {
        // The destination starts at 6.6885,-1.6244, outside the setUp area, with its name and
        // comment filled in.
        open(new Address("Home", "Gate 2", null, 6.6885, -1.6244), 1);
        assertEquals("Gate 2", text(id.address_map_editText_comment));
        View wrapper = activity.findViewById(id.address_map_frameLayout_map_parent);
        // A down, move, up sequence on the map wrapper simulates a drag; y grows with the action
        // code (0, 2, 1), giving points at 50, 90 and 70.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, 50 + action * 20, 0));
        }
        Tests.settle();
        // Half a second after the drag the field still reads Home, because settle stays under the
        // 750 ms drag delay that precedes geocoding.
        assertEquals("Home", text(id.address_map_editText_address));
        awaitAddress("University of Ghana");
        // to the search and back: the map keeps the address it last showed
        activity.findViewById(id.address_map_editText_address).performClick();
        // Tapping the field opened the search, which lists the recent address; going back must
        // leave the geocoded name in place.
        awaitResults("[Osu Castle]");
        activity.onBackPressed();
        awaitAddress("University of Ghana");
        Intent result = done();
        assertEquals("University of Ghana 1", result.getParcelableExtra("extra_address") + " "
                + result.getIntExtra("extra_position", -1));
    }

    /**
     * Waits until a shown SearchView exists, then sets the query without submitting it; the
     * results follow the text change alone.
     */
    private SearchView search(String query) throws Exception {
        Tests.await(() -> searchView(activity.getWindow().getDecorView()) != null);
        SearchView view = searchView(activity.getWindow().getDecorView());
        view.setQuery(query, false);
        return view;
    }

    private void awaitResults(String streets) throws Exception {
        Tests.await(() -> streets.equals(results().getAddresses().toString()));
    }

    /**
     * The list carries header views, so its adapter is a HeaderViewListAdapter wrapping the
     * SearchAdapter.
     */
    private SearchAdapter results() {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        return (SearchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void searchShowsRecentsOrGeocodesAndPicksAnAddress() throws Exception {
        open(new Address(), 1);
        awaitResults("[Osu Castle]");
        // A query of mall yields one geocoded result, while ma yields an empty list rather than
        // the recents.
        search("mall");
        awaitResults("[Accra Mall]");
        search("ma");
        awaitResults("[]");
        // a late answer for a query shortened since does not replace its results
        AddressSearchFragment fragment = (AddressSearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AddressSearchFragment.TAG);
        // accra is submitted and at once replaced by ab. After 300 ms and an idle pass the list
        // must still be empty, so any answer for accra that arrived was dropped.
        fragment.onQueryTextSubmit("accra");
        fragment.onQueryTextSubmit("ab");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", results().getAddresses().toString());
        // An empty query brings the recents back.
        SearchView view = search("");
        awaitResults("[Osu Castle]");
        // The row's suggest button copies the name with a trailing space into the query instead of
        // picking the address.
        results().getView(0, null, null).findViewById(id.search_button_suggest).performClick();
        assertEquals("Osu Castle ", view.getQuery().toString());
        // Point on map returns to the map with an empty address field.
        activity.findViewById(id.search_textView_point_on_map).performClick();
        awaitAddress("");
        activity.findViewById(id.address_map_editText_address).performClick();
        // Position 0 of the list belongs to a header view, so the item click at position 1 picks
        // the first address.
        awaitResults("[Osu Castle]");
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        awaitAddress("Osu Castle");
        // The picked recent keeps the latitude 5.5466 it was saved with.
        assertEquals(5.5466, done().<Address>getParcelableExtra("extra_address").getLatitude(), 1e-6);
    }

    /** The shown SearchView under the view, if any. */
    private static SearchView searchView(View view) {
        // isShown needs the view and all its ancestors visible, so a hidden SearchView is skipped.
        // The search goes depth first and stops at the first match.
        SearchView found = view instanceof SearchView && view.isShown() ? (SearchView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = searchView(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }
}
