/*
 * Drives the first screen. It starts with only a progress bar showing, then on each start imports
 * geographic data and fetches the company list from the Api. The first company's settings, car
 * types and extras are written to Preferences and the local tables. Without a stored client UUID
 * the screen then moves on to phone confirmation; with one it also asks for the current order
 * status and either opens that order or hides the progress bar. A network failure shows a dialog
 * that cannot be cancelled and whose OK button closes the activity.
 */
package com.tx.passenger.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Company;
import com.tx.passenger.data.Preferences;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.Extra;
import com.tx.passenger.location.GeoImporter;
import com.tx.passenger.ui.activities.LaunchActivity;
import com.tx.passenger.utils.Strings;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.observables.AndroidObservable;
import rx.functions.Action1;
import rx.functions.Func1;

public class LaunchingFragment extends Fragment implements ISimpleDialogListener {

  public static final String TAG = LaunchingFragment.class.getSimpleName();

  Spinner companySpinner;

  LinearLayout companyLayout;

  ProgressBar progressBar;

  Button saveButton;

  /**
   * Api and preferences are filled in onActivityCreated, which runs before onStart, so they are
   * set by the time onStart reads the client UUID.
   */
  @Inject
  Api api;

  @Inject
  Preferences preferences;

  /**
   * Saves whichever company the spinner shows, then asks the host to move on; the cast means this
   * fragment must sit in a LaunchActivity.
   */
  void onSaveClick() {
    saveCompany((Company) companySpinner.getSelectedItem());
    ((LaunchActivity) getActivity()).showConfirmPhoneFragment();
  }

  /**
   * Each table is emptied before the new rows are saved, so stored car types and extras never mix
   * two companies. Car and driver extras share one table and are told apart by the type set just
   * before each save.
   */
  private void saveCompany(Company company) {
    preferences.setCompanyId(company.getId());
    preferences.setDefaultPickupTime(company.getDefaultPickupTime());
    preferences.setMaxPickupTime(company.getMaxPickupTime());
    preferences.setAreas(company.getAreas());
    preferences.setMapCenter(company.getMapCenter());

    // save car types
    CarType.deleteAll();
    for (CarType carType : company.getCarTypes()) {
      carType.save();
    }

    // save extras
    Extra.deleteAll();
    for (Extra extra : company.getCarExtras()) {
      extra.setType(Extra.Type.CAR);
      extra.save();
    }
    for (Extra extra : company.getDriverExtras()) {
      extra.setType(Extra.Type.DRIVER);
      extra.save();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_launching, container, false);
    ButterKnife.inject(this, view);

    saveButton.setVisibility(View.GONE);
    companyLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);

    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    new GeoImporter(getActivity()).importData();
    // A non-empty client UUID takes the path that also checks order status; otherwise only the
    // companies are loaded.
    if (!Strings.isEmpty(preferences.getClientUuid())) loadConfigAndOrder(); else loadConfig();
  }

  private void loadConfig() {
    AndroidObservable.bindFragment(this, fetchCompanies()).subscribe(
            new Action1<Company[]>() {

              @Override
              public void call(Company[] companies) {
                // A response can arrive after the fragment has left its activity, when getActivity
                // would be null, so such results are dropped.
                if (!isAdded()) return;
                companySpinner.setAdapter(new ArrayAdapter<Company>(getActivity(), android.R.layout.simple_spinner_item, companies));
                // The first company is stored, and onSaveClick then stores the spinner's
                // selection, which is that same first item, before moving to phone confirmation.
                LaunchingFragment.this.saveCompany(companies[0]);
                onSaveClick();
              }
            }, new ThrowableErrorHandler(getActivity(), "Config", TAG) {

              @Override
              protected void onWarnThrowable(Throwable t) {
                showNetworkError();
              }
            }
    );
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    App.get(getActivity()).inject(this);
  }

  private Observable<Company[]> fetchCompanies() {
    return api.getCompanies();
  }

  private void loadConfigAndOrder() {
    // delaySubscription wraps the whole chain, so the companies request itself starts one second
    // after subscribing, and the order status request is made only after the companies arrive.
    AndroidObservable.bindFragment(this, fetchCompanies())
            .doOnNext(new Action1<Company[]>() {

              @Override
              public void call(Company[] companies) {
                if (!isAdded()) return;
                companySpinner.setAdapter(new ArrayAdapter<Company>(getActivity(), android.R.layout.simple_spinner_item, companies));
                LaunchingFragment.this.saveCompany(companies[0]);
                companySpinner.setSelection(0);
              }
            }).flatMap(new Func1<Company[], Observable<OrderStatus>>() {

      @Override
      public Observable<OrderStatus> call(Company[] companies) {
        return api.getOrderStatus();
      }
    }).delaySubscription(1, TimeUnit.SECONDS)
            .subscribe(
                    new Action1<OrderStatus>() {

                      @Override
                      public void call(OrderStatus status) {
                        if (!isAdded()) return;
                        // Without an order only the progress bar is hidden; the save button and
                        // company row stay gone.
                        if (status.hasOrder()) ((LaunchActivity) getActivity()).loadOrderFragment(status.getOrder()); else progressBar.setVisibility(View.GONE);
                      }
                    }, new ThrowableErrorHandler(getActivity(), "Config and order", TAG) {

                      @Override
                      protected void onWarnThrowable(Throwable t) {
                        showNetworkError();
                      }
                    }
            );
  }

  /**
   * The dialog cannot be cancelled, so the user can only press OK, which finishes the activity
   * through onPositiveButtonClicked.
   */
  final void showNetworkError() {
    SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
            .setMessage(R.string.network_unreachable).setPositiveButtonText(android.R.string.ok).setCancelable(false).show();
  }

  @Override
  public void onPositiveButtonClicked(int requestCode) {
    getActivity().finish();
  }

  @Override
  public void onNegativeButtonClicked(int requestCode) {

  }

  @Override
  public void onNeutralButtonClicked(int requestCode) {

  }
}
