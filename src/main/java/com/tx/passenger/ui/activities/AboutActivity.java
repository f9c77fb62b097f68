/*
 * Shows the "about" text loaded from the API, with a progress bar visible until it arrives. Views
 * are bound with ButterKnife and the API comes from the app's injector before the request starts.
 * Errors go to the shared error action, except that a 404 is ignored.
 */
package com.tx.passenger.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taxi.passenger.pokicab.accra.R;
import com.tx.passenger.App;
import com.tx.passenger.api.Api;
import com.tx.passenger.data.Content;
import com.tx.passenger.rx.actions.OnErrorAction;

import javax.inject.Inject;

import rx.android.observables.AndroidObservable;
import rx.functions.Action1;

public class AboutActivity extends AppCompatActivity {

    private static final String TAG = AboutActivity.class.getSimpleName();

    @Inject
    Api api;

    ProgressBar progressBar;

    TextView contentTextView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // Both injections must come before loadContent, which uses progressBar and api.
        ButterKnife.inject(this);

        App.get(this).inject(this);

        loadContent();
    }

    private void loadContent() {
        progressBar.setVisibility(View.VISIBLE);
        // bindActivity delivers the result on the main thread, tied to this activity, so the
        // callback can set the text and hide the spinner. On error the spinner stays visible.
        AndroidObservable.bindActivity(this, api.getAbout())
                .subscribe(new Action1<Content>() {
                    @Override
                    public void call(Content content) {
                        contentTextView.setText(content.getContent());
                        progressBar.setVisibility(View.GONE);
                    }
                },
                new OnErrorAction(this, "about", TAG) {
                    // The empty override stops a 404 from opening the order screen. Other errors
                    // keep the default handling.
                    public void handleNotFound() {

                    }
                });
    }
}
