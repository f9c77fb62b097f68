/*
 * Shows one taxi order while it runs: a map with lettered address markers, the route line, the
 * driver's car marker, the pickup time, the price and the driver. onStart starts several Rx
 * pipelines and keeps their subscriptions, and onStop cancels them and hands tracking to
 * OrderStateService. A state poll every 5 s feeds orderStateSubject, and that subject gates the
 * driver-info and driver-location requests. Each location moves the car marker and is pushed into
 * driverLocationSubject, which drives the route-time updates. A separate 20 s order poll replaces
 * the whole order when a newer copy arrives and redraws the map from it.
 */
package com.tx.passenger.ui.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.CancelReason;
import com.tx.passenger.data.DriverInfo;
import com.tx.passenger.data.DriverLocation;
import com.tx.passenger.data.Evaluation;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.Route;
import com.tx.passenger.location.Router;
import com.tx.passenger.rx.actions.OnErrorAction;
import com.tx.passenger.services.OrderStateService;
import com.tx.passenger.ui.fragments.ConfirmCancelOrderDialog;
import com.tx.passenger.ui.fragments.Dialog;
import com.tx.passenger.ui.fragments.ErrorHandler;
import com.tx.passenger.ui.fragments.EvaluateFragmentDialog;
import com.tx.passenger.utils.Croutons;
import com.tx.passenger.utils.Dates;
import com.tx.passenger.utils.Intents;
import com.tx.passenger.utils.Strings;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class OrderStateActivity extends AppCompatActivity implements
        EvaluateFragmentDialog.EvaluateListener, IListDialogListener,
        ISimpleDialogListener {

    private static final String TAG = OrderStateActivity.class.getSimpleName();
    /**
     * Polling and throttle periods in seconds. The state poll and the location throttle are both
     * 5, so each state tick can trigger one location request.
     */
    private static final int DRIVER_LOCATION_UPDATE_FREQUENCY_SEC = 5;
    private static final int DRIVER_INFO_UPDATE_FREQUENCY_SEC = 20;
    private static final int ORDER_UPDATE_FREQUENCY_SEC = 20;
    private static final int ROUTE_UPDATE_FREQUENCY_SEC = 30;
    private static final int STATE_UPDATE_FREQUENCY_SEC = 5;
    private static final String EXTRA_ORDER = "extra_order";
    private static final String STATE_ORDER = "state_order";
    /**
     * These view fields are filled by OrderStateActivity$$ViewInjector.inject and set back to null
     * by its reset.
     */
    TextView pickupTimeTextView;
    TextView priceTextView;
    LinearLayout priceLayout;
    TextView driverNameTextView;
    TextView carTextView;
    LinearLayout driverLayout;
    LinearLayout driverSearchLayout;
    @Inject
    Api api;
    Order order;
    @Inject
    Preferences preferences;
    GoogleMap map;
    Marker driverMarker;
    DriverInfo driverInfo;
    private NotificationManager notificationManager;
    /**
     * Both subjects are PublishSubjects, so a value reaches only the subscribers present when it
     * is emitted. A state emitted while no pipeline is subscribed is lost.
     */
    PublishSubject<DriverLocation> driverLocationSubject = PublishSubject.create();
    PublishSubject<Order.State> orderStateSubject = PublishSubject.create();
    private Action1<DriverLocation> driverLocationAction = new Action1<DriverLocation>() {
        @Override
        public void call(DriverLocation driverLocation) {
            updateDriverMarker(driverLocation);
        }
    };

    /**
     * The state handleState last showed, so a polled state that has not changed is not shown again.
     */
    Order.State handledState;

    /**
     * Emits the polled state to the subscribers first, then keeps it in order and refreshes the UI
     * when it differs from the state last handled.
     */
    private Action1<Order.State> orderStateAction = new Action1<Order.State>() {
        @Override
        public void call(Order.State orderState) {
            orderStateSubject.onNext(orderState);
            order.setState(orderState);
            if (orderState != handledState) handleState();
        }
    };
    private Action1<DriverInfo> driverInfoAction = new Action1<DriverInfo>() {
        @Override
        public void call(DriverInfo driverInfo) {
            showDriverInfo(driverInfo);
        }
    };
    @Inject
    Router router;
    /**
     * Holds every long-lived subscription created in onStart so that onStop can cancel them
     * together.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Finishes the calling screen when it is a FragmentActivity, so the order screen replaces it
     * rather than stacking on top of it.
     */
    public static void start(Context context, Order order) {
        context.startActivity(createIntent(context, order));
        if (context instanceof FragmentActivity)
            ((FragmentActivity) context).finish();
    }

    public static Intent createIntent(Context context, Order order) {
        Intent intent = new Intent(context, OrderStateActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        // NEW_TASK lets a non-activity context such as a service start this screen. CLEAR_TOP
        // removes anything above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Plays the default notification sound with vibration when an order update arrives. The fixed
     * id 100 makes each new notification replace the one before it.
     */
    final void showNotification() {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Android reads vibration patterns as an initial delay followed by alternating on and off
        // times. These five 1000 ms entries give: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s,
        // pause 1 s.
        long[] pattern = {1000, 1000, 1000, 1000, 1000};
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSound(alarmSound)
                        .setVibrate(pattern);
        notificationManager.notify(100, mBuilder.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_state);
        App.get(this).inject(this);
        ButterKnife.inject(this);
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // On a fresh launch the order comes from the intent extra. After the activity is recreated
        // it comes from the saved state, which holds the latest polled copy.
        if (savedInstanceState == null) {
            order = getIntent().getParcelableExtra(EXTRA_ORDER);
        } else {
            order = savedInstanceState.getParcelable(STATE_ORDER);
        }
        // The map must be set up first, because loadRoute and showAddressMarkers draw on it.
        setupMap();
        loadRoute();
        showAddressMarkers();
        showOrderDetails();
    }

    @Override
    protected void onStart() {
        // The state poll is subscribed first. The location and info pipelines join
        // orderStateSubject afterwards and miss any state emitted before they subscribe.
        super.onStart();
        subscribeOrderState();
        subscribeDriverLocation();
        subscribeDriverInfo();
        subscribeRoute();
        startOrderPolling();
        handleState();
        // Stops the background tracking service while this screen is visible, since the pipelines
        // above now do the polling.
        OrderStateService.stop(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The service is started before the subscriptions are cancelled, so tracking continues
        // without a gap unless the order has ended.
        startTrackingService();
        unsubscribeAll();
    }

    private void unsubscribeAll() {
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) subscription.unsubscribe();
        }
        // Clearing the list keeps each onStart from piling new subscriptions onto ones that are
        // already cancelled.
        subscriptions.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.state, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_cancel_order) {
            showCancelDialog();
        } else if (item.getItemId() == R.id.action_call) {
            // When the driver's phone is already known the call chooser opens at once. Otherwise
            // the phone list is fetched first.
            if (driverInfo != null && !Strings.isEmpty(driverInfo.getPhone()))
                Dialog.createCallChooserBuilder(getSupportFragmentManager(), this)
                        .show();
            else showPhoneDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog, fetches the phone string, and dismisses the dialog on both success
     * and error. On success it opens a chooser built from that string.
     */
    private void showPhoneDialog() {
        final DialogFragment dialogFragment = Dialog.createProgressBuilder(
                getSupportFragmentManager(), this).show();
        AndroidObservable.bindActivity(this, api.getPhones())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> s) {
                        dialogFragment.dismiss();
                        String phones = Strings.join(s, ",");
                        // Appends the driver label as one more comma-separated item.
                        // onListItemSelected later maps that label back to driverInfo's phone.
                        if (driverInfo != null && !Strings.isEmpty(driverInfo.getPhone()))
                            phones += "," + getString(R.string.driver);
                        Dialog.createCallChooserBuilder(getSupportFragmentManager(), OrderStateActivity.this)
                                .setItems(phones.split(","))
                                .show();
                    }
                }, new OnErrorAction(this, "Get Phones", TAG) {
                    @Override
                    public void call(Throwable throwable) {
                        dialogFragment.dismiss();
                        super.call(throwable);
                    }
                });
    }

    /**
     * Same progress, fetch and dismiss flow as showPhoneDialog, but it fetches cancel reasons and
     * hands them to ConfirmCancelOrderDialog.
     */
    private void showCancelDialog() {
        final DialogFragment dialogFragment = Dialog.createProgressBuilder(
                getSupportFragmentManager(), this).show();
        AndroidObservable.bindActivity(this, api.getCancelReasons())
                .subscribe(new Action1<CancelReason[]>() {
                    @Override
                    public void call(CancelReason[] reasons) {
                        dialogFragment.dismiss();
                        ConfirmCancelOrderDialog.newInstance(order.getId(), reasons).presentOn(getSupportFragmentManager());
                    }
                }, new OnErrorAction(this, "Get Cancel Reasons", TAG) {
                    @Override
                    public void call(Throwable throwable) {
                        dialogFragment.dismiss();
                        super.call(throwable);
                    }
                });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current order, which may be newer than the intent extra, so recreation does
        // not fall back to the copy the screen started with.
        outState.putParcelable(STATE_ORDER, order);
    }

    final void showOrderDetails() {
        pickupTimeTextView.setText(Dates.formatTimeLabel(order.getPickupTime(), this));
        // The price row appears only when the price is positive and the show_price resource is
        // true. A price of 0 hides it even when the flag is on.
        if (order.getPrice() > 0 && getResources().getBoolean(R.bool.show_price)) {
            priceLayout.setVisibility(View.VISIBLE);
            priceTextView.setText(Strings.formatPrice(order.getPrice()));
        } else priceLayout.setVisibility(View.GONE);
    }

    final void showAddressMarkers() {
        //draw markers
        String[] alphabet = getResources().getStringArray(R.array.alphabet);
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int i = 0;
        for (Address address : order.getAddresses()) {
            LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());
            Marker marker = map.addMarker(new MarkerOptions()
                    .title(address.toString())
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            createMarkerBitmap(alphabet[i])))
                    .position(latLng));
            // Every marker position is added to the shared builder, which the camera listener
            // below turns into bounds.
            builder.include(marker.getPosition());
            i++;
        }
        //move camera
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // When the listener fires it fits the camera to all the address markers, using the
                // configured padding, and then passes null in the listener's place so the fit runs
                // only once. With no addresses the builder has no points and build() throws.
                if (map != null) {
                    map.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(builder.build(),
                                    getResources().getInteger(R.integer.app_route_zoom_padding)));
                    map.setOnCameraChangeListener(null);
                }
            }
        });
    }

    final void loadRoute() {
        // A route needs a start and an end, so orders with fewer than two addresses draw none.
        // This request is bound to the activity but is not added to subscriptions.
        if (order.getAddresses().size() >= 2)
            AndroidObservable.bindActivity(this, api.getRoute(order.getId()))
                    .subscribe(new Action1<Route>() {
                        @Override
                        public void call(Route data) {
                            drawRoute(data);
                        }
                    }, new OnErrorAction(this, "Get Route", TAG));

    }

    /**
     * Gets the map from the fragment with id order_status_map. Every marker, polyline and camera
     * call in this class goes through the map field set here.
     */
    private void setupMap() {
        map = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.order_status_map)).getMap();
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Turns a marker label into a bitmap by inflating the map_marker TextView, sizing it and
     * drawing it onto a transparent ARGB_8888 canvas.
     */
    public Bitmap createMarkerBitmap(String name) {
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.map_marker, null);
        textView.setText(name);

        // An UNSPECIFIED spec lets the view take its natural size for the text. A one-letter label
        // gives a small bitmap.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(spec, spec);
        int measuredWidth = textView.getMeasuredWidth();
        int measuredHeight = textView.getMeasuredHeight();

        // The view must be measured and laid out before draw, or it renders with zero size.
        textView.layout(0, 0, measuredWidth, measuredHeight);
        Bitmap b = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.TRANSPARENT);
        Canvas c = new Canvas(b);
        textView.draw(c);
        return b;
    }

    /**
     * Sets the action bar title and shows a toast-style message for the state held in order, then
     * chooses which layouts and dialogs to show.
     */
    final void handleState() {
        Log.d(TAG, "[handleState]:" + order.getState());
        handledState = order.getState();
        getSupportActionBar().setTitle(order.getState().getStateName(this));
        Croutons.create(this, order.getState().getStateName(this)).show();
        switch (order.getState()) {
            case CREATED:
                setDriverSearchVisible(false);
                setPickupTimeVisible(true);
                break;
            case SEARCHING_DRIVER:
                setDriverSearchVisible(true);
                setPickupTimeVisible(true);
                break;
            case ACCEPTED:
                setPickupTimeVisible(true);
                setDriverSearchVisible(false);
                break;
            case WITH_CLIENT:
            case WAIT_CLIENT:
                setDriverSearchVisible(false);
                setPickupTimeVisible(false);
                break;
            case DONE:
                setDriverSearchVisible(false);
                setPickupTimeVisible(false);
                showEvaluateDialog();
                break;
            case CANCELED:
                setDriverSearchVisible(false);
                setPickupTimeVisible(false);
                showOrderCanceledDialog();
                break;
            case EXPIRED:
                // EXPIRED shows the searching layout again together with the car-not-found dialog.
                setDriverSearchVisible(true);
                setPickupTimeVisible(false);
                showCarNotFoundDialog();
                break;
        }
    }

    private void setPickupTimeVisible(boolean visible) {
        pickupTimeTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showEvaluateDialog() {
        EvaluateFragmentDialog orderDialogFragment = new EvaluateFragmentDialog();
        orderDialogFragment.setCancelable(false);
        orderDialogFragment.show(getSupportFragmentManager(), EvaluateFragmentDialog.TAG);
    }

    private void showCarNotFoundDialog() {
        SimpleDialogFragment.createBuilder(OrderStateActivity.this,
                getSupportFragmentManager())
                .setTitle(R.string.car_not_found)
                .setPositiveButtonText(android.R.string.yes)
                .setRequestCode(2)
                .setCancelable(false)
                .show();
    }

    private void showOrderCanceledDialog() {
        SimpleDialogFragment.createBuilder(this,
                getSupportFragmentManager())
                .setTitle(R.string.order_canceled)
                .setPositiveButtonText(android.R.string.yes)
                .setRequestCode(0)
                .setCancelable(false)
                .show();
    }

    /**
     * Exactly one of the two layouts is visible at a time. INVISIBLE keeps the hidden one's space,
     * so the screen does not jump when they swap.
     */
    private void setDriverSearchVisible(boolean visible) {
        if (visible) {
            driverSearchLayout.setVisibility(View.VISIBLE);
            driverLayout.setVisibility(View.INVISIBLE);
        } else {
            driverSearchLayout.setVisibility(View.INVISIBLE);
            driverLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns driver locations into estimated route times to the last address. At most one request
     * is made every 30 s, and null routes are dropped.
     */
    private void subscribeRoute() {
        Subscription subscription = AndroidObservable.bindActivity(this, driverLocationSubject
                        .skipWhile(new Func1<DriverLocation, Boolean>() {
                            @Override
                            public Boolean call(DriverLocation driverLocation) {
                                // Locations are ignored while the order is ACCEPTED. Once a
                                // location arrives in any other state, skipWhile lets every later
                                // location through, whatever the state becomes.
                                return order.getState() == Order.State.ACCEPTED;
                            }
                        })
                        .throttleFirst(ROUTE_UPDATE_FREQUENCY_SEC, TimeUnit.SECONDS)
                        .flatMap(new Func1<DriverLocation, Observable<Route>>() {
                            @Override
                            public Observable<Route> call(DriverLocation driverLocation) {
                                LatLng from = new LatLng(driverLocation.getLatitude(), driverLocation.getLongitude());
                                // The destination is always the last address of the current order.
                                // An empty address list would make get(-1) throw.
                                Address last = order.getAddresses().get(order.getAddresses().size() - 1);
                                if (last != null) {
                                    LatLng to = new LatLng(last.getLatitude(), last.getLongitude());
                                    return router.getRoute(from, to);
                                } else return Observable.empty();
                            }
                        })
                        .filter(new Func1<Route, Boolean>() {
                            @Override
                            public Boolean call(Route route) {
                                return route != null;
                            }
                        })
        )
                .subscribe(new Action1<Route>() {
                    @Override
                    public void call(final Route route) {
                        showRouteTime(route);
                    }
                }, new OnErrorAction(this, "getRoute", TAG));

        subscriptions.add(subscription);
    }

    /**
     * Fetches the full order right away and then every 20 s, and applies only copies that are
     * newer than the one held.
     */
    private void startOrderPolling() {
        Subscription subscription = AndroidObservable.bindActivity(this,
                Observable.timer(0, ORDER_UPDATE_FREQUENCY_SEC, TimeUnit.SECONDS)
                        .flatMap(new Func1<Long, Observable<Order>>() {
                            @Override
                            public Observable<Order> call(Long aLong) {
                                // A failed fetch skips this tick and leaves the polling running.
                                return api.getOrder(order.getId()).onErrorResumeNext(Observable.<Order>empty());
                            }
                        })
                        .filter(new Func1<Order, Boolean>() {
                            @Override
                            public Boolean call(Order orderUpdated) {
                                return orderUpdated != null;
                            }
                        })
                        .filter(new Func1<Order, Boolean>() {
                            @Override
                            public Boolean call(Order orderUpdated) {
                                // Compares update stamps: if the held order has 1000 and the
                                // fetched one 1000, the copy is dropped; 1005 is applied. The
                                // compare runs against the order field at that moment, so an
                                // applied copy becomes the new baseline.
                                return order.getTimeUpdated() < orderUpdated.getTimeUpdated();
                            }
                        })
        ).subscribe(new Action1<Order>() {
            @Override
            public void call(Order updatedOrder) {
                applyUpdatedOrder(updatedOrder);

            }
        }, new OnErrorAction(this, "Get Order", TAG));
        subscriptions.add(subscription);
    }

    /**
     * Replaces the held order and rebuilds everything drawn from it. Markers are cleared first so
     * the old address markers and route line are not left behind.
     */
    public void applyUpdatedOrder(Order updatedOrder) {
        order = updatedOrder;
        Croutons.create(this, getString(R.string.order_updated)).show();
        showNotification();
        // Clearing the map also removes the car marker, so driverMarker is set to null and
        // updateDriverMarker then adds a fresh one.
        clearMarkers();
        loadRoute();
        showAddressMarkers();
        showOrderDetails();
    }

    final void clearMarkers() {
        map.clear();
        driverMarker = null;
    }

    /**
     * Fetches driver details at most once per 20 s, once the order has been accepted, and can
     * shorten the driver's name before it is shown.
     */
    private void subscribeDriverInfo() {
        Subscription subscription = AndroidObservable.bindActivity(this,
                orderStateSubject
                        .skipWhile(new Func1<Order.State, Boolean>() {
                            @Override
                            public Boolean call(Order.State state) {
                                // Nothing passes until the first ACCEPTED or WITH_CLIENT state.
                                // After that every polled state passes, and throttleFirst keeps
                                // only the first in each 20 s window.
                                return !(state == Order.State.ACCEPTED || state == Order.State.WITH_CLIENT);
                            }
                        })
                        .throttleFirst(DRIVER_INFO_UPDATE_FREQUENCY_SEC, TimeUnit.SECONDS)
                        .flatMap(new Func1<Order.State, Observable<DriverInfo>>() {
                            @Override
                            public Observable<DriverInfo> call(Order.State state) {
                                return api.getDriverInfo(order.getId());
                            }
                        })
                        .filter(new Func1<DriverInfo, Boolean>() {
                            @Override
                            public Boolean call(DriverInfo driverInfo) {
                                return driverInfo != null;
                            }
                        })
                        .map(new Func1<DriverInfo, DriverInfo>() {
                            @Override
                            public DriverInfo call(DriverInfo driverInfo) {
                                // With second names turned off, the name is split on single spaces
                                // and one word is kept. For "First Second", index 1 gives
                                // "Second", and index 2 falls back to "First".
                                if (!getResources().getBoolean(R.bool.show_driver_second_name)) {
                                    String[] split = driverInfo.getName().split(" ");
                                    int index = getResources().getInteger(R.integer.driver_name_index);
                                    driverInfo.setName(index < split.length ? split[index] : split[0]);
                                }
                                return driverInfo;
                            }
                        })
        ).subscribe(driverInfoAction, new OnErrorAction(this, "Get Driver Info", TAG));
        subscriptions.add(subscription);
    }

    /**
     * Requests the driver's position at most every 5 s, starting from the first ACCEPTED or
     * WITH_CLIENT state. After that, skipWhile passes all later states, including terminal ones.
     */
    public void subscribeDriverLocation() {
        Subscription subscription = AndroidObservable.bindActivity(this,
                orderStateSubject
                        .skipWhile(new Func1<Order.State, Boolean>() {
                            @Override
                            public Boolean call(Order.State state) {
                                // onErrorResumeNext sits on each request, so a failed request
                                // quietly skips that tick.
                                return !(state == Order.State.ACCEPTED || state == Order.State.WITH_CLIENT);
                            }
                        })
                        .throttleFirst(DRIVER_LOCATION_UPDATE_FREQUENCY_SEC, TimeUnit.SECONDS)
                        .flatMap(new Func1<Order.State, Observable<DriverLocation>>() {
                            @Override
                            public Observable<DriverLocation> call(Order.State state) {
                                return api.getDriverLocation(order.getId()).onErrorResumeNext(Observable.<DriverLocation>empty());
                            }
                        })
                        .filter(new Func1<DriverLocation, Boolean>() {
                            @Override
                            public Boolean call(DriverLocation location) {
                                return location != null;
                            }
                        })
        ).subscribe(driverLocationAction, new OnErrorAction(this, "Get driver location", TAG));

        subscriptions.add(subscription);
    }

    /**
     * Moves the car marker and then forwards the location to driverLocationSubject, where
     * subscribeRoute picks it up.
     */
    public void updateDriverMarker(DriverLocation driverLocation) {
        LatLng latLng = new LatLng(driverLocation.getLatitude(), driverLocation.getLongitude());
        // The marker is created lazily: on first use, or after clearMarkers has set it to null.
        if (driverMarker == null) {
            driverMarker = map.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_marker))
                    .position(latLng));
        } else {
            driverMarker.setPosition(latLng);
        }
        driverMarker.showInfoWindow();
        driverLocationSubject.onNext(driverLocation);
    }

    /**
     * Shows the route time, then draws the route as a black polyline 3 pixels wide. Earlier
     * polylines stay until clearMarkers runs.
     */
    void drawRoute(Route route) {
        showRouteTime(route);
        PolylineOptions polyOpts = new PolylineOptions();
        polyOpts.addAll(route.getPoly()).color(Color.BLACK).width(3);
        map.addPolyline(polyOpts);
    }

    public void showRouteTime(Route route) {
        // Divides getTime() by 60 and truncates toward zero: 150 gives 2, and 59 gives 0.
        int min = (int) ((float) route.getTime() / 60);
        pickupTimeTextView.setText(String.format("%d %s", min, getString(R.string.minutes)));
    }

    /**
     * Polls the order state at once and then every 5 s. Each state goes to orderStateAction.
     */
    private void subscribeOrderState() {
        Subscription updateSubscription = AndroidObservable.bindActivity(this,
                Observable.timer(0, STATE_UPDATE_FREQUENCY_SEC, TimeUnit.SECONDS)
                        .flatMap(new Func1<Long, Observable<Order.State>>() {
                            @Override
                            public Observable<Order.State> call(Long aLong) {
                                return api.getOrderState(order.getId()).map(new Func1<Order.State, Order.State>() {
                                    @Override
                                    public Order.State call(Order.State state) {
                                        // A null state is turned into an error. Because
                                        // onErrorResumeNext follows, that error, or any failed
                                        // request, skips this tick without calling OnErrorAction.
                                        if (state == null) {
                                            throw new RuntimeException("Error state null");
                                        } else return state;
                                    }
                                }).onErrorResumeNext(Observable.<Order.State>empty());
                            }
                        })

        ).subscribe(orderStateAction, new OnErrorAction(this, "Get State", TAG));
        subscriptions.add(updateSubscription);
    }

    /**
     * Keeps the info for the phone and call handling. The car text is updated only when a car is
     * present and otherwise keeps its previous value.
     */
    public void showDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
        driverNameTextView.setText(driverInfo.getName());
        if (driverInfo.getCar() != null)
            carTextView.setText(driverInfo.getCar().toString());
    }

    private void startTrackingService() {
        // Background tracking starts only for orders that have not ended, meaning not CANCELED,
        // DONE or EXPIRED.
        if (!order.getState().in(Order.State.CANCELED, Order.State.DONE, Order.State.EXPIRED)) {
            OrderStateService.start(this, order);
        }
    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onPositiveButtonClicked(int i) {
        // Codes 0 and 2 are the values passed in showOrderCanceledDialog and
        // showCarNotFoundDialog. Both lead back to OrderActivity.
        switch (i) {
            case 0:
            case 2:
                OrderActivity.start(this);
                break;
        }
    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    /**
     * Shows progress, sends the rating, and on success returns to OrderActivity. Errors close the
     * progress and go to ErrorHandler.
     */
    @Override
    public void onEvaluate(Evaluation evaluation) {
        DialogFragment progressDialogFragment = Dialog.createProgressBuilder(getSupportFragmentManager(), OrderStateActivity.this)
                .show();

        AndroidObservable.bindActivity(this,
                api.evaluateOrder(order.getId(), evaluation))
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object data) {
                        OrderActivity.start(OrderStateActivity.this);
                    }
                }, new ErrorHandler(this, "Evaluate order", TAG, progressDialogFragment));
    }

    /**
     * The chooser returns the picked item's text. The operator label fetches the phone list again,
     * the driver label dials driverInfo's phone, and any other text is dialed as it is.
     */
    @Override
    public void onListItemSelected(String number, int requestCode) {
        if (number.equals(getString(R.string.operator))) {
            showPhoneDialog();
        } else if (number.equals(getString(R.string.driver))) {
            Intents.dial(this, driverInfo.getPhone());
        } else {
            Intents.dial(this, number);
        }
    }

    /**
     * Takes each DriverLocation and places or moves the activity's car marker, following the same
     * steps as OrderStateActivity.updateDriverMarker, then re-emits the location on
     * driverLocationSubject.
     */
    static class DriverLocationAction implements Action1<DriverLocation> {
        final OrderStateActivity activity;

        DriverLocationAction(OrderStateActivity orderstateactivity) {
            activity = orderstateactivity;
        }

        public void call(DriverLocation driverLocation) {
            updateDriverMarker(driverLocation);
        }

        public void updateDriverMarker(DriverLocation driverlocation) {
            LatLng latlng = new LatLng(driverlocation.getLatitude(), driverlocation.getLongitude());
            // A null driverMarker, either the first time or after clearMarkers, causes a new car
            // marker to be added. Otherwise the existing marker is moved.
            if(activity.driverMarker == null)
            {
                activity.driverMarker = activity.map.addMarker((new MarkerOptions()).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_marker)).position(latlng));
            } else
            {
                activity.driverMarker.setPosition(latlng);
            }
            activity.driverMarker.showInfoWindow();
            // Emits only after the marker has been updated, so route-time subscribers see locations
            // that are already on the map.
            activity.driverLocationSubject.onNext(driverlocation);
        }
    }

    /**
     * Shows a route's time in whole minutes in the activity's pickup-time view. It divides getTime()
     * by 60 and truncates, so 125 is shown as 2 followed by the minutes label.
     */
    static class RouteTimeAction implements Action1<Route> {
        final OrderStateActivity activity;

        RouteTimeAction(OrderStateActivity orderstateactivity) {
            activity = orderstateactivity;
        }

        public void call(Route route) {
            showRouteTime(route);
        }

        public void showRouteTime(Route route) {
            int i = (int)((float)route.getTime() / 60F);
            activity.pickupTimeTextView.setText(String.format("%d %s", new Object[] {
                Integer.valueOf(i), activity.getString(R.string.minutes)
            }));
        }
    }

    /**
     * Applies a newer order to the activity: it replaces activity.order, notifies the user, clears the
     * map, and redraws the route, markers and details in the same order as
     * OrderStateActivity.applyUpdatedOrder.
     */
    static class UpdatedOrderAction implements Action1<Order> {
        final OrderStateActivity activity;

        UpdatedOrderAction(OrderStateActivity orderstateactivity) {
            activity = orderstateactivity;
        }

        public void call(Order order) {
            applyUpdatedOrder(order);
        }

        public void applyUpdatedOrder(Order order) {
            activity.order = order;
            Croutons.create(activity, activity.getString(R.string.order_updated)).show();
            activity.showNotification();
            // The clear must come before the redraw, or the new markers would be removed along with
            // the old ones.
            activity.clearMarkers();
            activity.loadRoute();
            activity.showAddressMarkers();
            activity.showOrderDetails();
        }
    }

    /**
     * Shortens a DriverInfo's name when the show_driver_second_name resource is false, keeping the
     * word at driver_name_index, and returns the same DriverInfo object.
     */
    static class DriverNameFunc implements Func1<DriverInfo, DriverInfo> {
        final OrderStateActivity activity;

        DriverNameFunc(OrderStateActivity orderstateactivity) {
            activity = orderstateactivity;
        }

        public DriverInfo call(DriverInfo driverinfo)
        {
            return trimDriverName(driverinfo);
        }

        public DriverInfo trimDriverName(DriverInfo driverinfo) {
            if(!activity.getResources().getBoolean(R.bool.show_driver_second_name))
            {
                // Splits on single spaces. A name with no space gives one element, so any index other
                // than 0 falls back to split[0] and the name is left as it was.
                String split[] = driverinfo.getName().split(" ");
                int index = activity.getResources().getInteger(R.integer.driver_name_index);
                if (index < split.length) {
                    driverinfo.setName(split[index]);
                } else {
                    driverinfo.setName(split[0]);
                }
            }
            return driverinfo;
        }
    }
}
