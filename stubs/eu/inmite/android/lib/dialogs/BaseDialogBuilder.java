// Stand-in for the styled dialogs library (eu.inmite): common part of the builders that show a dialog fragment.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {
    protected final Context context;
    protected final FragmentManager fragmentManager;
    protected final Class<? extends BaseDialogFragment> dialogClass;
    protected final Bundle args = new Bundle();
    private boolean cancelable = true;
    private Fragment targetFragment;
    private int targetRequestCode;

    protected BaseDialogBuilder(Context context, FragmentManager fragmentManager,
                                Class<? extends BaseDialogFragment> dialogClass) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.dialogClass = dialogClass;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setRequestCode(int requestCode) {
        args.putInt(BaseDialogFragment.ARG_REQUEST_CODE, requestCode);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return self();
    }

    public T setTargetFragment(Fragment fragment, int requestCode) {
        targetFragment = fragment;
        targetRequestCode = requestCode;
        return setRequestCode(requestCode);
    }

    public DialogFragment show() {
        BaseDialogFragment fragment;
        try {
            fragment = dialogClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        if (targetFragment != null) fragment.setTargetFragment(targetFragment, targetRequestCode);
        // This stub adds the fragment with commitAllowingStateLoss, so showing it after the
        // activity's state is saved goes through; the library shows it through
        // DialogFragment.show, whose plain commit throws in that case.
        fragmentManager.beginTransaction().add(fragment, dialogClass.getSimpleName()).commitAllowingStateLoss();
        return fragment;
    }
}
