// Stand-in for the styled dialogs library (eu.inmite): title, message and two buttons reported to ISimpleDialogListener.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class SimpleDialogFragment extends BaseDialogFragment {
    static final String ARG_POSITIVE = "positive_button", ARG_NEGATIVE = "negative_button";

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = args();
        builder.setTitle(args.getCharSequence(ARG_TITLE)).setMessage(args.getCharSequence(ARG_MESSAGE));
        if (args.getInt(ARG_POSITIVE) != 0) {
            builder.setPositiveButton(args.getInt(ARG_POSITIVE), (dialog, which) -> {
                ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
                if (listener != null) listener.onPositiveButtonClicked(getRequestCode());
            });
        }
        if (args.getInt(ARG_NEGATIVE) != 0) {
            builder.setNegativeButton(args.getInt(ARG_NEGATIVE), (dialog, which) -> {
                ISimpleDialogListener listener = getListener(ISimpleDialogListener.class);
                if (listener != null) listener.onNegativeButtonClicked(getRequestCode());
            });
        }
        // This stub never adds a neutral button and its builder has no text for one, so
        // onNeutralButtonClicked is never called here, while the library's simple dialog can also
        // show a neutral button.
        return builder;
    }

    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {
        SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, SimpleDialogFragment.class);
        }

        public SimpleDialogBuilder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textId) {
            args.putInt(ARG_POSITIVE, textId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textId) {
            args.putInt(ARG_NEGATIVE, textId);
            return this;
        }
    }
}
