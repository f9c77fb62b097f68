// Stand-in for the styled dialogs library (eu.inmite): a DialogFragment whose AlertDialog is described by build().
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public abstract class BaseDialogFragment extends DialogFragment {
    static final String ARG_REQUEST_CODE = "request_code", ARG_TITLE = "title", ARG_MESSAGE = "message";

    /** A button listener after which the dialog closes, unlike a View.OnClickListener button. */
    public interface OnDialogClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    protected abstract Builder build(Builder builder);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Gives a plain platform AlertDialog, unlike the library, which shows its own styled
        // dialog layout.
        return build(new Builder(getActivity())).create();
    }

    Bundle args() {
        return getArguments() != null ? getArguments() : new Bundle();
    }

    protected int getRequestCode() {
        return args().getInt(ARG_REQUEST_CODE, -42);
    }

    /** The target fragment, else the activity, else a fragment of the activity, that is a type. */
    <T> T getListener(Class<T> type) {
        if (type.isInstance(getTargetFragment())) return type.cast(getTargetFragment());
        if (type.isInstance(getActivity())) return type.cast(getActivity());
        List<Fragment> fragments = getActivity() == null ? null
                : getActivity().getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (type.isInstance(fragment)) return type.cast(fragment);
            }
        }
        return null;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private Object positiveListener, negativeListener;
        private View view;
        private ListAdapter adapter;
        private int checkedItem;
        private AdapterView.OnItemClickListener itemListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            return positive(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            return positive(text, listener);
        }

        public Builder setPositiveButton(int textId, OnDialogClickListener listener) {
            return positive(context.getText(textId), listener);
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            return negative(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
            return negative(text, listener);
        }

        public Builder setNegativeButton(int textId, OnDialogClickListener listener) {
            return negative(context.getText(textId), listener);
        }

        public Builder setItems(ListAdapter adapter, int checkedItem, AdapterView.OnItemClickListener listener) {
            this.adapter = adapter;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        private Builder positive(CharSequence text, Object listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        private Builder negative(CharSequence text, Object listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        Dialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
            if (adapter != null) {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                list.setOnItemClickListener(itemListener);
                if (checkedItem >= 0) {
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    list.setItemChecked(checkedItem, true);
                }
                builder.setView(list);
            } else if (view != null) {
                builder.setView(view);
            }
            if (positiveText != null) builder.setPositiveButton(positiveText, dialogListener(positiveListener));
            if (negativeText != null) builder.setNegativeButton(negativeText, dialogListener(negativeListener));
            final AlertDialog dialog = builder.create();
            // A View.OnClickListener replaces the button's own handler, so the dialog stays open.
            dialog.setOnShowListener(d -> {
                viewListener(dialog, AlertDialog.BUTTON_POSITIVE, positiveListener);
                viewListener(dialog, AlertDialog.BUTTON_NEGATIVE, negativeListener);
            });
            return dialog;
        }

        private static DialogInterface.OnClickListener dialogListener(Object listener) {
            return listener instanceof OnDialogClickListener ? ((OnDialogClickListener) listener)::onClick : null;
        }

        private static void viewListener(AlertDialog dialog, int which, Object listener) {
            if (listener instanceof View.OnClickListener) {
                dialog.getButton(which).setOnClickListener((View.OnClickListener) listener);
            }
        }
    }
}
