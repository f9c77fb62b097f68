/*
 * Lets the user pick one car type and any number of extras, starting from the values OrderActivity
 * passes in. The current choice lives in carType and extras. The checked listeners change it,
 * onSaveInstanceState keeps it across recreation, and done returns it with RESULT_OK under the
 * keys OrderActivity reads. The full lists of types and extras load asynchronously and are then
 * marked with the current choice.
 */
package com.tx.passenger.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.db.CarType;
import com.tx.passenger.data.db.Extra;
import com.tx.passenger.ui.adapters.CarTypesAdapter;
import com.tx.passenger.ui.adapters.ExtrasAdapter;
import com.tx.passenger.ui.views.CarTypesView;
import com.tx.passenger.ui.views.ExtrasView;

import java.util.ArrayList;
import java.util.List;

import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

public class OrderParamsActivity extends AppCompatActivity implements
        CarTypesView.OnCarTypeCheckedListener,
        ExtrasView.OnOptionCheckedListener {

    /**
     * Starts with request code 1, which OrderActivity.onActivityResult routes to
     * applyCarTypeResult. The cast requires extras to be an ArrayList at runtime.
     */
    public static void start(AppCompatActivity context, final CarType carType, final List<Extra> extras) {
        Intent starter = new Intent(context, OrderParamsActivity.class);
        starter.putExtra("extra_car_type", carType);
        starter.putParcelableArrayListExtra("extra_options", (ArrayList<? extends Parcelable>) extras);
        context.startActivityForResult(starter, 1);
    }

    CarTypesView carTypesView;
    ExtrasView extrasView;
    LinearLayout extrasLayout;

    CarTypesAdapter carTypesAdapter;
    ExtrasAdapter extrasAdapter;

    List<Extra> extras;
    CarType carType;

    /**
     * Bound to the done button and returns the current choice. The home button cancels instead,
     * discarding the edits.
     */
    void done() {
        Intent result = new Intent();
        result.putExtra("extra_car_type", carType);
        result.putExtra("extra_options", (ArrayList<? extends Parcelable>) extras);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_params);
        ButterKnife.inject(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Car types are set up before extras. Each takes its starting value from the intent on
        // first launch and from saved state after recreation.
        setupCarTypes(savedInstanceState);
        setupExtras(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state_car_type", carType);
        outState.putParcelableArrayList("state_options", (ArrayList<Extra>) extras);
    }

    private void setupExtras(Bundle savedInstanceState) {
        extrasAdapter = new ExtrasAdapter(this);
        extrasView.setAdapter(extrasAdapter);
        if (savedInstanceState == null) {
            extras = getIntent().getParcelableArrayListExtra("extra_options");
        } else {
            extras = savedInstanceState.getParcelableArrayList("state_options");
        }
        // Checked marks are applied only after the full list loads, using the extras list as it
        // stands then, so choices made in between are kept.
        AndroidObservable.bindActivity(this, Extra.all()).subscribe(new Action1<List<Extra>>() {
            @Override
            public void call(List<Extra> types) {
                extrasAdapter.setExtras(types);
                extrasAdapter.setChecked(extras);
            }
        });
    }

    private void setupCarTypes(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            carType = getIntent().getParcelableExtra("extra_car_type");
        } else {
            carType = savedInstanceState.getParcelable("state_car_type");
        }
        carTypesAdapter = new CarTypesAdapter(this);
        carTypesView.setAdapter(carTypesAdapter);
        AndroidObservable.bindActivity(this, CarType.all()).subscribe(new Action1<List<CarType>>() {
            @Override
            public void call(List<CarType> types) {
                carTypesAdapter.setCarTypes(types);
                carTypesAdapter.setChecked(carType);
            }
        });
    }

    /**
     * Uncheck events are ignored, so carType holds the last type checked and is never cleared by
     * unchecking.
     */
    @Override
    public void onCarTypeChecked(CarType type, boolean isChecked) {
        if (isChecked) {
            carType = type;
        }
    }

    @Override
    public void onOptionChecked(Extra extra, boolean isChecked) {
        // A check adds the extra only if it is not already present, which avoids duplicates.
        // Removing an extra that is absent changes nothing.
        if (isChecked) {
            if (!extras.contains(extra)) {
                extras.add(extra);
            }
        } else {
            extras.remove(extra);
        }
    }

    /**
     * Home cancels and finishes but leaves handled false. Other items go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

}
