// Stand-in for the styled dialogs library (eu.inmite): a list of strings whose pick goes to IListDialogListener.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ArrayAdapter;

public class ListDialogFragment extends BaseDialogFragment {
    static final String ARG_ITEMS = "items", ARG_CANCEL = "cancel_button";

    public static SimpleListDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleListDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = args();
        final String[] items = args.getStringArray(ARG_ITEMS);
        builder.setTitle(args.getCharSequence(ARG_TITLE));
        if (items != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
            builder.setItems(adapter, -1, (parent, view, position, id) -> {
                IListDialogListener listener = getListener(IListDialogListener.class);
                if (listener != null) listener.onListItemSelected(items[position], getRequestCode());
                dismiss();
            });
        }
        if (args.getInt(ARG_CANCEL) != 0) {
            builder.setNegativeButton(args.getInt(ARG_CANCEL), (dialog, which) -> { });
        }
        return builder;
    }

    public static class SimpleListDialogBuilder extends BaseDialogBuilder<SimpleListDialogBuilder> {
        SimpleListDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, ListDialogFragment.class);
        }

        public SimpleListDialogBuilder setTitle(int titleId) {
            args.putCharSequence(ARG_TITLE, context.getText(titleId));
            return this;
        }

        public SimpleListDialogBuilder setItems(String[] items) {
            args.putStringArray(ARG_ITEMS, items);
            return this;
        }

        public SimpleListDialogBuilder setCancelButtonText(int textId) {
            args.putInt(ARG_CANCEL, textId);
            return this;
        }
    }
}
