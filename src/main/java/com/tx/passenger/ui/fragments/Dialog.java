/*
 * Static helpers that return preconfigured builders from the inmite dialogs library; callers still
 * call show on the result. The two list builders share the call title and a cancel button but use
 * different request codes: 10 for a caller-supplied list and 20 for the operator-or-driver
 * chooser. This lets whoever receives the pick tell the two lists apart. The progress builder
 * makes a non-cancelable please-wait dialog, which the callers in this package dismiss themselves
 * on result or error.
 */
package com.tx.passenger.ui.fragments;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.taxi.passenger.pokicab.accra.R;

import eu.inmite.android.lib.dialogs.ListDialogFragment;
import eu.inmite.android.lib.dialogs.ListDialogFragment.SimpleListDialogBuilder;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

/**
* Dialog Helper class
*/

public class Dialog {

        public static SimpleListDialogBuilder createListBuilder(String[] items, FragmentManager fragmentManager,
                                                                Context context) {
                return ListDialogFragment.createBuilder(context, fragmentManager)
                        .setTitle(R.string.action_call)
                        .setItems(items)
                        .setRequestCode(10)
                        .setCancelButtonText(android.R.string.cancel);
        }

        public static SimpleListDialogBuilder createCallChooserBuilder(FragmentManager fm, Context context) {
                String [] items = new String[] {
                        context.getString(R.string.operator),
                        context.getString(R.string.driver)
                };
                return ListDialogFragment.createBuilder(context, fm)
                        .setTitle(R.string.action_call)
                        .setItems(items)
                        .setRequestCode(20)
                        .setCancelButtonText(android.R.string.cancel);
        }

        public static ProgressDialogFragment.ProgressDialogBuilder createProgressBuilder(
                FragmentManager fm, Context context) {
                return ProgressDialogFragment.createBuilder(context, fm)
                        .setTitle(R.string.please_wait)
                        .setCancelable(false);
        }
}
