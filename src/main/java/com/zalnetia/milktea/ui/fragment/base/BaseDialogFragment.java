/*
 * Collects the subscriptions a dialog starts in one CompositeDisposable, created on the first
 * addDisposable, and disposes them all in onDestroy.
 */
package com.zalnetia.milktea.ui.fragment.base;

import android.support.v4.app.DialogFragment;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base for the dialogs: their requests are disposed of with the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected String logTag = getClass().getSimpleName();

    /**
     * Null until the first addDisposable, so a dialog that never subscribes allocates none.
     */
    private CompositeDisposable disposables;

    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            // clear disposes the held subscriptions but keeps the container usable for later
            // addDisposable calls.
            disposables.clear();
        }
    }
}
