// Stand-in for the styled dialogs library (eu.inmite): item callback of a ListDialogFragment.
package eu.inmite.android.lib.dialogs;

public interface IListDialogListener {
    void onListItemSelected(String value, int requestCode);
}
