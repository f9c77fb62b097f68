/*
 * Lets the user pick an address by moving a map and returns it to the hosting activity. Arguments
 * or saved state give a starting address and a position; restoreState either centres the camera on
 * that address or on a stored map centre and then asks for the device location. Camera moves and
 * finger releases lead to geocodeLocation, whose result becomes the shown address, while
 * showWaitingState and enableDoneButton bracket each lookup by toggling the done button. The view
 * must be injected, the map set up and MapsInitializer run before restoreState, because
 * restoreState moves the camera. submitAddress puts the address and position into the result
 * intent under the same keys used for arguments and saved state.
 */
package com.tx.passenger.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.location.Geocoder;
import com.tx.passenger.location.LocationValidator;
import com.tx.passenger.location.ReactiveLocationProvider;
import com.tx.passenger.rx.funcs.LocationToLatLngFunc;
import com.tx.passenger.ui.views.TouchableWrapper;
import com.tx.passenger.utils.Croutons;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AddressMapFragment extends Fragment {
    public static final String TAG = AddressMapFragment.class.getSimpleName();

    /**
     * Implemented by the hosting activity: openAddressSearch casts getActivity() to this type with
     * no check, so any other host fails with ClassCastException.
     */
    public interface OnAddressSearchListener {
        void onAddressSelected(Address address);
    }

    /**
     * These four view fields are filled by the view injector in onCreateView and nulled again by
     * ButterKnife.reset in onDestroyView, so they are usable only while the view exists.
     */
    Button doneButton;

    TextView addressTextView;

    EditText commentEditText;

    MapView mapView;
    /**
     * Supplies locationUpdates in onCreate, whose first item moves the camera in loadLastLocation.
     */
    @Inject
    ReactiveLocationProvider locationProvider;
    /**
     * Read one item at a time by requestCurrentLocation through limit(1), separately from
     * locationUpdates.
     */
    @Inject
    Observable<Location> locationStream;

    @Inject
    Geocoder geocoder;

    @Inject
    LocationValidator locationValidator;

    @Inject
    Preferences preferences;

    private Observable<Location> locationUpdates;

    /**
     * Taken from the map view in setupMap; the touch listener checks it for null, the other users
     * assume setupMap has run.
     */
    GoogleMap map;

    /**
     * The address being edited; it comes from arguments or saved state, is replaced by each
     * geocode result and is what the camera listener compares the camera target against.
     */
    Address address;
    /**
     * Read from the extra_position key; 0 turns on the region check in geocodeLocation and
     * geocoding on every camera change, while any value above 0 skips the region check and
     * geocodes only after a finger release.
     */
    private int position;
    /**
     * Runs the delayed geocode posted by scheduleCameraMove. The getActivity() check drops a message that
     * arrives after the fragment has lost its activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                LatLng latLng = (LatLng) msg.obj;
                geocodeLocation(latLng);
            }
        }
    };

    private Subscription locationSubscription;

    /**
     * The two keys written here are read back by restoreState and rewritten by onSaveInstanceState
     * and submitAddress, so all four places must agree.
     */
    public static AddressMapFragment newInstance(Address address, int position) {
        AddressMapFragment fragment = new AddressMapFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_address", address);
        args.putInt("extra_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Success path of geocodeLocation: re-enables the done button that showWaitingState disabled,
     * then shows and stores the new address.
     */
    private Action1<Address> addressCallback = new Action1<Address>() {
        @Override
        public void call(Address geocoded) {
            enableDoneButton();
            showAddress(geocoded);
        }
    };

    /**
     * Only the release matters: it reads the camera target at that moment and hands it to
     * scheduleCameraMove, which runs for every position, not only 0.
     */
    private TouchableWrapper.OnTouchedListener touchListener
            = new TouchableWrapper.OnTouchedListener() {
        @Override
        public void onTouchDown() {

        }

        @Override
        public void onTouchUp() {
            if (map != null) {
                LatLng latLng = map.getCameraPosition().target;
                scheduleCameraMove(latLng);
            }
        }
    };

    // Geocoding is delayed until the map has stopped moving for a moment
    private void scheduleCameraMove(LatLng latLng) {
        // Each call cancels the pending message before posting a new one, so only the last release
        // in a burst is geocoded; releases at 0 ms and 500 ms give one geocode, of the second
        // target, at 1250 ms.
        handler.removeMessages(100);
        handler.sendMessageDelayed(handler.obtainMessage(100, latLng), 750);
    }

    /**
     * Used by loadLastLocation to move the camera to the first location-update fix.
     */
    private Action1<LatLng> latLngCallback = new Action1<LatLng>() {
        @Override
        public void call(LatLng latLng) {
            moveCamera(latLng);
        }
    };

    private void geocodeLocation(LatLng latLng) {
        // Example: position 0 outside the supported region takes the else branch and no geocode
        // runs; position 2 is geocoded wherever the camera is.
        boolean supported = locationValidator.isRegionSupported(
                latLng.latitude, latLng.longitude);
        if ((position == 0 && supported) || position > 0) {
            showWaitingState();
            // The subscription is not kept in a field; results reach addressCallback on success
            // and the handler from createErrorHandler on failure.
            AndroidObservable.bindFragment(this, Observable.from(latLng)
                    .flatMap(new Func1<LatLng, Observable<Address>>() {
                        @Override
                        public Observable<Address> call(LatLng point) {
                            return geocoder.getFromLocation(point);
                        }
                    }))
                    .subscribe(addressCallback, createErrorHandler());
        } else {
            // When the region is unsupported, done stays enabled but the address, if any, is
            // zeroed. submitAddress then depends on hasLatLng to reject it.
            enableDoneButton();
            addressTextView.setText("");
            if (address != null) {
                address.setLatitude(0);
                address.setLongitude(0);
            }
            Croutons.make(getActivity(), getString(R.string.region_not_supported)).show();
        }
    }

    /**
     * A new handler is built per lookup so it refers to the activity current at that time.
     */
    private Action1<Throwable> createErrorHandler() {
        return new ErrorHandler(getActivity(), "Geocode", TAG);
    }

    /**
     * Called from the done button. An address without coordinates, including one zeroed for an
     * unsupported region, shows the set-address message instead; otherwise the typed comment is
     * copied into the address before it is returned and the activity finishes.
     */
    void submitAddress() {
        if (address != null && address.hasLatLng()) {
            address.setComment(commentEditText.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("extra_address", address);
            intent.putExtra("extra_position", position);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            Croutons.make(getActivity(), getString(R.string.set_address)).show();
        }
    }

    /**
     * Hands the current address, possibly null, to the activity so it can open the search screen.
     */
    void openAddressSearch() {
        ((AddressMapFragment.OnAddressSearchListener) getActivity()).onAddressSelected(address);
    }

    /**
     * Same as requestCurrentLocation, including its guard against a second concurrent request.
     */
    final void locateMe() {
        requestCurrentLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, since locationProvider on the next line is an injected field.
        App.get(getActivity()).inject(this);
        locationUpdates = locationProvider.getLocationUpdates();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_address_map, container, false);
        // Views must be injected before mapView is used, and mapView.onCreate must run before
        // setupMap asks it for the map.
        ButterKnife.inject(this, view);
        TouchableWrapper touchWrapper =
                (TouchableWrapper) view.findViewById(R.id.address_map_frameLayout_map_parent);
        touchWrapper.setOnTouchedListener(touchListener);
        // The map view is created without saved state; the camera is placed afterwards by
        // restoreState instead.
        mapView.onCreate(null);
        // setupMap has to precede restoreState, which moves the camera through map and
        // CameraUpdateFactory.
        setupMap();
        // A fresh fragment reads its arguments; a recreated one reads what onSaveInstanceState
        // wrote, under the same keys.
        if (savedInstanceState == null) {
            restoreState(getArguments());
        } else {
            restoreState(savedInstanceState);
        }
        return view;
    }

    /**
     * Undoes showWaitingState: enables the button and restores its done label.
     */
    final void enableDoneButton() {
        doneButton.setEnabled(true);
        doneButton.setText(getString(R.string.button_done_text));
    }

    private void requestCurrentLocation() {
        // A new request starts only when none is running, so repeated calls while a fix is awaited
        // do nothing; limit(1) ends the subscription after the first fix, so the next call starts
        // afresh.
        if (locationSubscription == null || locationSubscription.isUnsubscribed()) {
            showWaitingState();
            locationSubscription = locationStream
                    .limit(1)
                    .map(new LocationToLatLngFunc())
                    .subscribe(new Action1<LatLng>() {
                        @Override
                        public void call(LatLng latLng) {
                            if (latLng != null) {
                                moveCamera(latLng);
                                // Only the pickup is geocoded on a camera move, so a later stop
                                // ends its wait here.
                                if (position > 0) {
                                    enableDoneButton();
                                }
                            }
                        }
                    }, new ErrorHandler(getActivity(), "Get current location", TAG));
        }
    }

    /**
     * Disables done and shows the wait label, so submitAddress cannot run while a lookup is
     * pending; enableDoneButton reverses it.
     */
    private void showWaitingState() {
        doneButton.setEnabled(false);
        doneButton.setText(getString(R.string.please_wait));
    }

    private void moveCamera(LatLng latLng) {
        // Animates to zoom 17; for position 0 the resulting camera change may start a geocode
        // through the listener set in setupMap.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
    }

    private void moveCameraTo(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        moveCamera(latLng);
    }

    /**
     * Cancels the pending delayed geocode and any running current-location request when the
     * fragment leaves the screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeMessages(100);
        unsubscribeLocation();
    }

    /**
     * Does nothing when no request exists or it has already ended.
     */
    final void unsubscribeLocation() {
        if (locationSubscription != null && !locationSubscription.isUnsubscribed()) {
            locationSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    private void setupMap() {
        map = mapView.getMap();
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        map.setMyLocationEnabled(true);
        // For position 0 each camera change geocodes the new target, except when it equals the
        // stored address's coordinates exactly; that skips the lookup when restoreState centres on
        // an address that is already known.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                LatLng target = cameraPosition.target;
                if ((position == 0) && (address == null || !target.equals(
                        new LatLng(address.getLatitude(), address.getLongitude())))) {
                    geocodeLocation(target);
                }
            }
        });
        // CameraUpdateFactory needs this initialization before use, and restoreState uses it right
        // after setupMap returns.
        MapsInitializer.initialize(getActivity());
    }

    /**
     * Also replaces the address field, which submitAddress returns and the camera listener
     * compares against.
     */
    private void showAddress(Address address) {
        this.address = address;
        // Back from the search recreates the view from the arguments, so they keep the shown address.
        getArguments().putParcelable("extra_address", address);
        addressTextView.setText(address.toString());
        commentEditText.setText(address.getComment());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view is destroyed before ButterKnife.reset nulls mapView and the other view
        // fields.
        mapView.onDestroy();
        ButterKnife.reset(this);
    }

    private void restoreState(Bundle state) {
        // Example: a saved address with coordinates is shown, centred at zoom 17 and made
        // submittable at once; a null address, or one without coordinates, starts at the stored
        // map centre at zoom 10 and waits for a location fix.
        address = state.getParcelable("extra_address");
        position = state.getInt("extra_position", 0);
        if (address != null && address.hasLatLng()) {
            showAddress(address);
            moveCameraTo(address.getLatitude(), address.getLongitude());
            enableDoneButton();
        } else {
            com.tx.passenger.data.LatLng mapCenter = preferences.getMapCenter();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mapCenter.getLat(), mapCenter.getLng()), 10.0F);
            map.moveCamera(cameraUpdate);
            loadLastLocation();
        }
    }

    private void loadLastLocation() {
        // Two sources move the camera: the first item of locationUpdates, then the first item of
        // locationStream through requestCurrentLocation, so the camera can move twice.
        locationUpdates
                .map(new LocationToLatLngFunc())
                .limit(1).subscribe(latLngCallback, new ErrorHandler(getActivity(), "Get Last location", TAG));
        requestCurrentLocation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument keys, so restoreState reads either bundle the same way; address
        // may be null here.
        outState.putParcelable("extra_address", address);
        outState.putInt("extra_position", position);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
