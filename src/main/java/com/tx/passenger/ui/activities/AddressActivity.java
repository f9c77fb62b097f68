/*
 * Lets the user choose a pickup or destination address, using a map fragment and a search fragment
 * in the activity's content area. The address and its position come in through intent extras.
 * Position 0 is treated as pickup and any higher position as a destination, which sets the title.
 * The fragments report back through the two listener interfaces: picking on the map opens search,
 * and a search result reopens the map on the chosen address. The up button closes the activity
 * with a canceled result.
 */
package com.tx.passenger.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.data.Address;
import com.tx.passenger.ui.fragments.AddressMapFragment;
import com.tx.passenger.ui.fragments.AddressSearchFragment;

public class AddressActivity extends AppCompatActivity implements AddressMapFragment.OnAddressSearchListener,
        AddressSearchFragment.OnSearchResultListener {

    private static final String TAG = AddressActivity.class.getSimpleName();

    private int position;

    public static void start(FragmentActivity activity, Address address, int position) {
        Intent intent = new Intent(activity, AddressActivity.class);
        intent.putExtra("extra_address", address);
        intent.putExtra("extra_position", position);
        // Request code 0 sends the result to the calling activity's onActivityResult.
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = getIntent().getIntExtra("extra_position", 0);

        // On recreation the fragment manager restores the earlier fragment, so one is added only
        // on first creation.
        if (savedInstanceState == null) {
            Address address = getIntent().getParcelableExtra("extra_address");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A destination without coordinates opens in search, and everything else opens on the
            // map. For example, position 2 with no coordinates shows search, while position 0
            // always shows the map.
            if (position != 0 && !address.hasLatLng()) {
                AddressSearchFragment searchFragment = AddressSearchFragment.newInstance(address);
                transaction.add(android.R.id.content, searchFragment, AddressSearchFragment.TAG);
            } else {
                AddressMapFragment mapFragment = AddressMapFragment.newInstance(address, position);
                transaction.add(android.R.id.content, mapFragment, AddressMapFragment.TAG);
            }
            transaction.commit();
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        updateActionBarTitle(position);
    }

    private void updateActionBarTitle(int position) {
        if (position > 0) {
            getSupportActionBar().setTitle(getString(R.string.destination));
        } else {
            getSupportActionBar().setTitle(getString(R.string.pickup));
        }
    }

    @Override
    public void onAddressSelected(Address address) {
        // Search is put on the back stack so that Back returns to the map it replaced.
        AddressSearchFragment fragment = AddressSearchFragment.newInstance(address);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, AddressSearchFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSearchResult(Address address) {
        // The pop removes the search entry pushed by onAddressSelected. The new map for the chosen
        // address is then added without a back-stack entry.
        getSupportFragmentManager().popBackStack();
        AddressMapFragment mapFragment = AddressMapFragment.newInstance(address, position);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mapFragment, AddressMapFragment.TAG)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == android.R.id.home) {
            // Leaving through the up button always reports a canceled result.
            setResult(RESULT_CANCELED);
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
