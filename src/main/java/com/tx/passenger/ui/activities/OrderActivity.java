/*
 * Builds and edits a taxi order on one screen: a list of address rows followed by three footer
 * rows for pickup time, car type and extras, and comment, plus a price strip and a submit button.
 * The Order in the order field is the shared state. List taps, dialog callbacks and results from
 * AddressActivity and OrderParamsActivity all change it, refresh the matching view and usually
 * call fetchPrice again. The order comes from the launching intent or from saved state, or it is
 * created asynchronously, in which case the address stream fills its first address. Submitting
 * sends it through api.createOrder and hands the result to OrderCreatedAction.
 */
package com.tx.passenger.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Address;
import com.tx.passenger.data.Order;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.Extra;
import com.tx.passenger.data.db.RecentAddress;
import com.tx.passenger.location.LocationValidator;
import com.tx.passenger.rx.actions.OnErrorAction;
import com.tx.passenger.ui.adapters.AddressesAdapter;
import com.tx.passenger.ui.fragments.CommentDialogFragment;
import com.tx.passenger.ui.fragments.DateTimePickerDialogFragment;
import com.tx.passenger.ui.fragments.Dialog;
import com.tx.passenger.utils.Dates;
import com.tx.passenger.utils.Intents;
import com.tx.passenger.utils.Orders;
import com.tx.passenger.utils.Strings;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import eu.inmite.android.lib.dialogs.IListDialogListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ListDialogFragment;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OrderActivity extends AppCompatActivity implements CommentDialogFragment.OnCommentListener,
                                                                DateTimePickerDialogFragment.OnDateTimeSelectListener,
                                                                IListDialogListener, ISimpleDialogListener {

  /**
   * Opens a fresh order screen with no order extra, so onCreate builds a new order. When the
   * caller is a FragmentActivity it is finished, so back does not return to it.
   */
  public static void start(Context context) {
    context.startActivity(new Intent(context, OrderActivity.class));

    if (context instanceof FragmentActivity) {
      ((FragmentActivity) context).finish();
    }
  }

  /**
   * Opens the screen on an existing order passed under extra_order. NEW_TASK lets a non-activity
   * context start it, and CLEAR_TOP drops any activities above an existing instance. The caller is
   * finished as in start.
   */
  public static void startForOrder(Context context, Order order) {
    Intent intent = new Intent(context, OrderActivity.class);
    intent.putExtra("extra_order", order);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);

    if (context instanceof FragmentActivity) {
      ((FragmentActivity) context).finish();
    }
  }

  private static final String TAG = OrderActivity.class.getSimpleName();

  ListView addressesListView;

  /**
   * The holders are binding targets for the footer layouts, which are inflated apart from the
   * activity layout and bound against their own views.
   */
  class PickupTimeHolder {
    TextView pickupTimeTextView;
  }

  class ParamsHolder {
    TextView carTypeTextView;
    TextView extrasTextView;
  }

  class CommentHolder {
    TextView commentTextView;
  }

  /**
   * Stream of addresses read by geocodeAddress to fill the first address of a newly created order.
   */
  @Inject
  Observable<Address> addressObservable;
  @Inject
  Preferences preferences;
  @Inject
  Api api;
  @Inject
  LocationValidator locationValidator;
  TextView priceTextView;
  LinearLayout priceLayout;

  /**
   * The order under edit. It stays null until it is passed in, restored or emitted by
   * Order.createOrder, so view updates that read it must not run before then.
   */
  Order order;
  /**
   * Kept so onStop can cancel the address stream. The other subscriptions are tied to the activity
   * through bindActivity.
   */
  private Subscription geocodeSubscription;
  private PickupTimeHolder pickupTimeHolder = new PickupTimeHolder();
  private ParamsHolder paramsHolder = new ParamsHolder();
  private CommentHolder commentHolder = new CommentHolder();
  AddressesAdapter addressesAdapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order);
    ButterKnife.inject(this);
    // Footers are inflated without a parent so they can be handed to the ListView as footer rows.
    View pickupTimeView = getLayoutInflater().inflate(R.layout.footer_order_pickup_time, null, false);
    View paramsView = getLayoutInflater().inflate(R.layout.footer_order_params, null, false);
    View commentView = getLayoutInflater().inflate(R.layout.footer_order_comment, null, false);
    ButterKnife.inject(pickupTimeHolder, pickupTimeView);
    ButterKnife.inject(paramsHolder, paramsView);
    ButterKnife.inject(commentHolder, commentView);
    // Fills addressObservable, preferences, api and locationValidator. These are read further down
    // in onCreate, so this call must stay ahead of the order setup.
    App.get(this).inject(this);

    addressesAdapter = new AddressesAdapter(this);
    // Footers are added before setAdapter, which older Android versions require. Their order fixes
    // the row positions that the is...Row methods check.
    addressesListView.addFooterView(pickupTimeView);
    addressesListView.addFooterView(paramsView);
    addressesListView.addFooterView(commentView);
    addressesListView.setAdapter(addressesAdapter);

    // Three start paths: a fresh launch with an order extra, a fresh launch without one, and a
    // recreation from saved state. A recreation before the new order arrived saved none, so it
    // creates one as a fresh launch does.
    if (savedInstanceState == null || savedInstanceState.getParcelable("state_order") == null) {
      Order initOrder = getIntent().getParcelableExtra("extra_order");
      if (initOrder != null) {
        order = initOrder;
        // applyPreferences runs on every path before the order is priced or sent, so every request
        // sees the same adjustments.
        Orders.applyPreferences(order, preferences);
        fetchPrice();
        refreshViews();
      }
      else {
        // A new order is created asynchronously. Until it arrives the order field stays null and
        // no views are refreshed.
        AndroidObservable.bindActivity(this, Order.createOrder(preferences))
                         .subscribe(new Action1<Order>() {
                           @Override
                           public void call(Order newOrder) {
                             order = newOrder;
                             refreshViews();
                           }
                         }, new OnErrorAction(this, "Create order", TAG));
        geocodeAddress();
      }
    }
    else {
      // Reads back the order stored by onSaveInstanceState under the same key.
      order = savedInstanceState.getParcelable("state_order");
      if (order != null) {
        Orders.applyPreferences(order, preferences);
      }
      refreshViews();
    }

  }

  /**
   * Bound to the submit button. The first address must have coordinates; otherwise only the
   * set_pickup_address message is shown and nothing is sent.
   */
  void createOrder() {
    if (order.getAddresses().get(0).hasLatLng()) {
      final DialogFragment progressDialogFragment = Dialog.createProgressBuilder(getSupportFragmentManager(), this).show();
      // Addresses are stored as recent ones separately from order creation. The result is ignored,
      // and failures only go through OnErrorAction.
      RecentAddress.saveOrCreate(order.getAddresses())
                   .subscribe(new Action1<Object>() {
                     @Override
                     public void call(Object saved) {
                       // nothing to do once the recent addresses are stored
                     }
                   }, new OnErrorAction(this, "Add recent address", TAG));
      Orders.applyPreferences(order, preferences);
      // The progress dialog is dismissed here only on error. On success, OrderCreatedAction moves
      // to OrderStateActivity.
      AndroidObservable.bindActivity(this, api.createOrder(order))
                       .subscribe(new OrderCreatedAction(this), new OnErrorAction(this, "Create order", TAG) {
                         @Override
                         public void call(Throwable throwable) {
                           super.call(throwable);
                           progressDialogFragment.dismiss();
                         }
                       });
    }
    else {
      Crouton.makeText(this, getString(R.string.set_pickup_address), Style.ALERT).show();
    }

  }

  /**
   * Prices the order only when there are at least two addresses and the first two both have
   * coordinates; otherwise it hides the price strip. Example: one address, or a second address
   * without coordinates, hides the price and sends no request.
   */
  public void fetchPrice() {
    if (order == null || order.getAddresses().size() <= 1 || !order.getAddresses().get(0).hasLatLng() ||
        !order.getAddresses().get(1).hasLatLng()) {
      priceLayout.setVisibility(View.GONE);
      return;
    }
    Orders.applyPreferences(order, preferences);
    // The request runs on the IO scheduler, and bindActivity delivers the result on the main
    // thread.
    AndroidObservable.bindActivity(this, api.getPrice(order)
                                            .subscribeOn(Schedulers.io()))
                     .subscribe(new Action1<Order>() {
                       @Override
                       public void call(Order newOrder) {
                         // Only the price is copied from the response, so the rest of the locally
                         // edited order is kept.
                         order.setPrice(newOrder.getPrice());
                         updatePriceView();
                       }
                     }, new OnErrorAction(this, "Get Price", TAG));
  }

  /**
   * The price strip shows only when the price is above zero and the show_price resource flag is
   * true. A price of zero hides it even after a request.
   */
  final void updatePriceView() {
    if (order.getPrice() > 0 && getResources().getBoolean(R.bool.show_price)) {
      priceLayout.setVisibility(View.VISIBLE);
      priceTextView.setText(Strings.formatPrice(order.getPrice()));
    }
    else {
      priceLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Redraws every part of the screen from the order field, so that field must not be null.
   */
  final void refreshViews() {
    updatePickupTimeView();
    addressesAdapter.setAddresses(order.getAddresses());
    updateParamsView();
    updatePriceView();
    updateCommentView();
  }

  private void updatePickupTimeView() {
    // When Dates.isBefore reports the pickup time as earlier than the default pickup time from
    // preferences, the row shows the "now" label instead of a formatted time.
    if (Dates.isBefore(order.getPickupTime(), preferences.getDefaultPickupTime())) {
      pickupTimeHolder.pickupTimeTextView.setText(R.string.pickup_time_now);
    }
    else {
      pickupTimeHolder.pickupTimeTextView.setText(Dates.formatTimeLabel(order.getPickupTime(), this));
    }
  }

  private void updateCommentView() {
    // The comment row is hidden when Strings.isEmpty reports the comment as empty.
    commentHolder.commentTextView.setVisibility(Strings.isEmpty(order.getComment()) ? View.GONE : View.VISIBLE);
    commentHolder.commentTextView.setText(order.getComment());
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the whole order so onCreate can restore it without creating or fetching it again.
    outState.putParcelable("state_order", order);
  }

  /**
   * Called for every tap on the list, footer rows included. Positions past the comment row do
   * nothing.
   */
  public void onListItemClick(int position) {
    if (isAddressRow(position)) {
      AddressActivity.start(this, order.getAddresses().get(position), position);
    }
    else if (isPickupTimeRow(position)) {
      DateTimePickerDialogFragment.newInstance(order.getPickupTime())
                                  .show(getSupportFragmentManager(), DateTimePickerDialogFragment.TAG);
    }
    else if (isParamsRow(position)) {
      OrderParamsActivity.start(this, order.getCarType(), order.getExtras());
    }
    else if (isCommentRow(position)) {
      CommentDialogFragment.newInstance(order.getComment()).show(getSupportFragmentManager(), CommentDialogFragment.TAG);
    }
  }

  // The footer rows follow the address rows: pickup time, params, comment.
  private boolean isCommentRow(int position) {
    // Example: with 3 addresses, positions 0 to 2 are addresses, 3 is pickup time, 4 is params and
    // 5 is comment.
    return position == order.getAddresses().size() + 2;
  }

  private boolean isParamsRow(int position) {
    return position == order.getAddresses().size() + 1;
  }

  private boolean isPickupTimeRow(int position) {
    return position == order.getAddresses().size();
  }

  private boolean isAddressRow(int position) {
    return position >= 0 && position < order.getAddresses().size();
  }

  /**
   * Only RESULT_OK results change the order. Request code 1 is the one OrderParamsActivity.start
   * uses. Any OK result, even one with an unknown code, triggers a new price request.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 0:
          applyAddressResult(data);
          break;
        case 1:
          applyCarTypeResult(data);
          break;
      }
      fetchPrice();
    }
  }

  /**
   * These keys must match the ones OrderParamsActivity.done writes.
   */
  private void applyCarTypeResult(Intent data) {
    CarType carType = data.getParcelableExtra("extra_car_type");
    ArrayList<Extra> extras = data.getParcelableArrayListExtra("extra_options");
    order.setCarType(carType);
    order.setExtras(extras);
    updateParamsView();
  }

  private void updateParamsView() {
    paramsHolder.carTypeTextView.setText(order.getCarType().getName());
    String extras = Strings.join(order.getExtras(), ", ");
    paramsHolder.extrasTextView.setVisibility(Strings.isEmpty(extras) ? View.GONE : View.VISIBLE);
    paramsHolder.extrasTextView.setText(extras);
  }

  /**
   * Replaces the address at the returned position, which is 0 if the extra is missing. When the
   * last row was edited and the maximum count from preferences is not yet reached, an empty
   * address row is appended. Example: with 2 addresses and a maximum of 4, editing position 1
   * gives 3 rows, while editing position 0 leaves 2.
   */
  private void applyAddressResult(Intent data) {
    Address address = data.getParcelableExtra("extra_address");
    int position = data.getIntExtra("extra_position", 0);

    if (position < order.getAddresses().size()) {
      order.getAddresses().set(position, address);
      addressesAdapter.notifyDataSetChanged();
    }

    if (position == order.getAddresses().size() - 1 && order.getAddresses().size() < preferences.getMaxAddressesCount()) {
      order.getAddresses().add(new Address());
      addressesAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Takes at most three emissions of the address stream and passes on only those whose hasLatLng
   * is true. Each one is written into the first address slot, and a new price is then requested.
   */
  private void geocodeAddress() {
    geocodeSubscription = AndroidObservable.bindActivity(this, addressObservable)
                                           .limit(3)
                                           .filter(new Func1<Address, Boolean>() {
                                             @Override
                                             public Boolean call(Address address) {
                                               return address.hasLatLng();
                                             }
                                           })
                                           .subscribe(new Action1<Address>() {
                                             @Override
                                             public void call(Address address) {
                                               order.getAddresses().set(0, address);
                                               addressesAdapter.notifyDataSetChanged();
                                               fetchPrice();
                                             }
                                           }, new OnErrorAction(OrderActivity.this, "Geocode", TAG));
  }

  @Override protected void onStop() {
    super.onStop();
    // Stops address updates once the screen is stopped. Nothing in this class starts them again in
    // onStart.
    if (geocodeSubscription != null && !geocodeSubscription.isUnsubscribed()) {
      geocodeSubscription.unsubscribe();
    }
  }

  /**
   * Stores the chosen time and reprices the order, because the pickup time is part of the order
   * sent to getPrice.
   */
  @Override public void onDateTimeSelect(Date dateTime) {
    order.setPickupTime(dateTime);
    updatePickupTimeView();
    fetchPrice();
  }

  @Override public void onCommentSubmitted(String comment) {
    order.setComment(comment);
    updateCommentView();
  }

  @Override public void onNeutralButtonClicked(int requestCode) {
    //ignore
  }

  /**
   * Only this callback reaches the base back handling, because the overridden onBackPressed shows
   * a dialog instead of leaving.
   */
  @Override public void onPositiveButtonClicked(int requestCode) {
    super.onBackPressed();
  }

  @Override public void onNegativeButtonClicked(int requestCode) {
    //ignore
  }

  /**
   * Back never leaves directly. It shows an exit confirmation, and the screen is left only through
   * onPositiveButtonClicked.
   */
  @Override public void onBackPressed() {
    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                        .setTitle(getString(R.string.exit))
                        .setMessage(getString(R.string.exit_confirmation))
                        .setPositiveButtonText(R.string.yes)
                        .setNegativeButtonText(R.string.no)
                        .show();
  }

  /**
   * Receives the entry picked from the phone list built in onOptionsItemSelected and dials it.
   */
  @Override public void onListItemSelected(String uri, int requestCode) {
    Intents.dial(this, uri);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.order, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Fetches phone numbers behind a progress dialog and then shows them as a list. The progress
      // dialog is dismissed on both success and failure.
      case R.id.action_call:
        final DialogFragment progressDialogFragment = Dialog.createProgressBuilder(getSupportFragmentManager(), this)
                                                            .show();
        AndroidObservable.bindActivity(this, api.getPhones())
                         .subscribe(new Action1<List<String>>() {
                           @Override
                           public void call(List<String> phones) {
                             progressDialogFragment.dismiss();
                             ListDialogFragment.createBuilder(OrderActivity.this, getSupportFragmentManager())
                                               .setItems(phones.toArray(new String[phones.size()]))
                                               .show();
                           }
                         }, new OnErrorAction(this, "Get Phones", TAG) {
                           @Override
                           public void call(Throwable throwable) {
                             super.call(throwable);
                             progressDialogFragment.dismiss();
                           }
                         });
        break;
      case R.id.action_archive:
        ArchiveActivity.start(this);
        break;
      case R.id.action_about:
        AboutActivity.start(this);
        break;
    }
    // Every item returns the base handler's result.
    return super.onOptionsItemSelected(item);
  }

}
