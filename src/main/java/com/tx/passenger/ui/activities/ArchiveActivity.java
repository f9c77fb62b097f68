/*
 * Shows ArchiveFragment full-screen and, as its OrderListener, sends a repeated order on to
 * OrderActivity; the action bar's up button just finishes this activity.
 */
package com.tx.passenger.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.tx.passenger.data.Order;
import com.tx.passenger.ui.fragments.ArchiveFragment;
import com.tx.passenger.ui.fragments.OrderListener;

/**
 * Hosts the archive of past orders; a repeated order opens in OrderActivity.
 */
public class ArchiveActivity extends AppCompatActivity implements OrderListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ArchiveActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow is handled in onOptionsItemSelected by finishing, not by navigating to a
        // parent activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is added only on a fresh start: after recreation the fragment manager
        // restores it under its tag, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ArchiveFragment(), ArchiveFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void onRepeatOrder(Order order) {
        OrderActivity.startForOrder(this, order);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
