/*
 * Tells the user that a required services package is missing and offers to install it or quit.
 * Install queues a download of the package with the system DownloadManager and finishes the
 * activity at once, without waiting for the download. Cancel dismisses the dialog and finishes the
 * activity as well, so both buttons end the screen.
 */
package com.tx.passenger.ui.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.taxi.passenger.pokicab.accra.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment.Builder;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

/**
 * Class to display dialog with Google Play Services
 */

public class GooglePlayServicesDialog extends SimpleDialogFragment {

    public static final String TAG = GooglePlayServicesDialog.class.getSimpleName();

    @Override public Builder build(Builder builder) {
        builder.setTitle(getString(R.string.google_pay_services));
        builder.setMessage(getString(R.string.google_play_services_required));
        builder.setPositiveButton(getString(R.string.install), new View.OnClickListener() {
            @Override public void onClick(View view) {
                downloadPlayServices();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The app cannot go on without the services either way.
                dismiss();
                getActivity().finish();
            }
        });
        return builder;
    }

    final void downloadPlayServices() {
        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse("https://downloads.example/files/PlayServices.apk");
        // enqueue returns at once, and the system service carries on with the download after the
        // activity has finished.
        dm.enqueue(new DownloadManager.Request(uri));
        getActivity().finish();
    }
}
