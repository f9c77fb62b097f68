/*
 * Robolectric unit tests for the passenger core: service-area checks, the pre-order rule,
 * parcelling an Order, the local store of car types and extras, and YaGeocoder's forward and
 * reverse lookups. Each test builds its own input and asserts on the results.
 */
package com.tx.passenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.tx.passenger.data.Address;
import com.tx.passenger.data.LatLng;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.Extra;
import com.tx.passenger.location.AddressNotFoundExeption;
import com.tx.passenger.location.LocationValidator;
import com.tx.passenger.utils.Dates;
import com.tx.passenger.utils.Orders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.yandex.geocoder.YaGeocoder;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * JUnit creates a new CoreTest for every test method, so each test gets its own Preferences
     * object on the Robolectric application.
     */
    private final Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());

    @Test
    public void regionIsSupportedOnlyInsideAnArea() {
        // Corners may come in either order. The first box spans latitudes 5.45 to 5.75 and
        // longitudes -0.35 to 0.05; the second spans 6.60 to 6.80 and -1.70 to -1.50.
        preferences.setAreas(Arrays.asList(
                new LatLng[]{new LatLng(5.75, 0.05), new LatLng(5.45, -0.35)},
                new LatLng[]{new LatLng(6.60, -1.70), new LatLng(6.80, -1.50)}));
        LocationValidator validator = new LocationValidator(preferences);
        // (5.60, -0.19) lies in the first box, and the next point, (6.70, -1.60), lies in the
        // second.
        assertTrue(validator.isRegionSupported(5.60, -0.19));
        assertTrue(validator.isRegionSupported(6.70, -1.60));
        // Longitude -0.40 is west of -0.35, and latitude 6.00 is outside both boxes' latitude
        // ranges.
        assertFalse(validator.isRegionSupported(5.60, -0.40));
        assertFalse(validator.isRegionSupported(6.00, -1.60));
        // With an empty area list the loop never runs, so no point is supported.
        preferences.setAreas(Collections.<LatLng[]>emptyList());
        assertFalse(validator.isRegionSupported(5.60, -0.19));
    }

    @Test
    public void preOrderIsAPickupAfterTheDefaultPickupTime() {
        preferences.setDefaultPickupTime(15);
        Order order = new Order();
        order.setPickupTime(new Date());
        // A pickup set to now is expected not to count as a pre-order, while one 40 minutes ahead
        // is expected to count.
        assertFalse(Orders.isPreOrder(order, preferences));
        order.setPickupTime(Dates.addMinutes(new Date(), 40));
        assertTrue(Orders.isPreOrder(order, preferences));
    }

    @Test
    public void orderSurvivesAParcel() {
        Order order = new Order();
        order.setState(Order.State.ACCEPTED);
        order.getAddresses().add(new Address("Accra Mall", "gate 2", "Spintex Road", 5.62, -0.17));
        // An empty Address checks that a missing point is still missing after the round trip.
        order.getAddresses().add(new Address());
        order.setCarType(new CarType(2, "Comfort"));
        order.setExtras(Arrays.asList(new Extra(1, "Air conditioning", Extra.Type.CAR),
                new Extra(3, "Non-smoker", Extra.Type.DRIVER)));
        order.setPickupTime(new Date(1700000000000L));
        order.setPrice(25.5);
        order.setComment("call me");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(order, 0);
        // Rewinds the parcel so reading starts at what was just written.
        parcel.setDataPosition(0);
        Order copy = parcel.readParcelable(Order.class.getClassLoader());
        assertEquals(Order.State.ACCEPTED, copy.getState());
        // The first constructor argument is expected back as toString and the second as
        // getComment.
        assertEquals("Accra Mall", copy.getAddresses().get(0).toString());
        assertEquals("gate 2", copy.getAddresses().get(0).getComment());
        assertEquals(-0.17, copy.getAddresses().get(0).getLongitude(), 0);
        assertFalse(copy.getAddresses().get(1).hasLatLng());
        assertEquals("Comfort", copy.getCarType().getName());
        assertEquals(order.getExtras(), copy.getExtras());
        assertEquals(new Date(1700000000000L), copy.getPickupTime());
        assertEquals(25.5, copy.getPrice(), 0);
        assertEquals("call me", copy.getComment());
    }

    @Test
    public void dbKeepsWhatIsSavedUntilDeleted() {
        new CarType(1, "Standard").save();
        new CarType(2, "Comfort").save();
        new Extra(4, "Non-smoker", Extra.Type.DRIVER).save();
        List<CarType> types = CarType.all().toBlocking().single();
        assertEquals(2, types.size());
        // The second saved type is expected back second, in the order saved, which is also id
        // order here.
        assertEquals(2, types.get(1).getCarTypeId());
        // An Extra with a different name and no type is expected to equal the stored one, so this
        // asserts that Extra equality rests on the id.
        assertEquals(new Extra(4, "other name", null), Extra.all().toBlocking().single().get(0));
        // Emptying both tables afterwards also checks that deleteAll leaves all() with nothing.
        CarType.deleteAll();
        Extra.deleteAll();
        assertTrue(CarType.all().toBlocking().single().isEmpty());
        assertTrue(Extra.all().toBlocking().single().isEmpty());
    }

    @Test
    public void geocoderFindsPlacesByNameAndPoint() {
        Tests.server();
        YaGeocoder geocoder = new YaGeocoder(RuntimeEnvironment.getApplication());
        List<Address> found = geocoder.getFromLocationName("mall").toBlocking().single();
        assertEquals(1, found.size());
        assertEquals("Accra Mall", found.get(0).toString());
        // The response's "lng lat" position is expected back with latitude and longitude in the
        // right fields.
        assertEquals(5.6223, found.get(0).getLatitude(), 1e-9);
        assertEquals(-0.1735, found.get(0).getLongitude(), 1e-9);
        // This query is sent as "-0.1502,5.5601", and the first match is expected to be named
        // Labadi Beach with no comment.
        Address near = geocoder.getFromLocation(
                new com.google.android.gms.maps.model.LatLng(5.5601, -0.1502)).toBlocking().single();
        assertEquals("Labadi Beach", near.toString());
        assertNull(near.getComment());
        // toBlocking rethrows the AddressNotFoundExeption raised for an empty match list, so
        // reaching fail() means no error came.
        try {
            geocoder.getFromLocationName("no such place").toBlocking().single();
            fail();
        } catch (AddressNotFoundExeption expected) {
        }
    }
}
