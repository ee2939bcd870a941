/*
 * Combines two signals, the pager's setUserVisibleHint and the fragment's own resume and pause,
 * into one visibility change for dispatchUserVisible, which chooses a first-time or a later hook
 * from two flags. A hint change counts only while resumed, and a resume or pause counts only while
 * the hint is true.
 */
package com.zalnetia.milktea.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hwangjr.rxbus.RxBus;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base for the pages of a ViewPager. The visibility hooks follow what the user sees: a page is
 * visible while it is the pager's current page and resumed. The first time each way gets its own
 * hook, counted afresh for each view the page makes: a pager detaches pages far from the current one,
 * and the page builds a new, empty view when it comes back. The fragment is registered on RxBus from
 * onCreate to onDestroy.
 */
public abstract class BaseViewPagerFragment extends Fragment {

    /**
     * Implemented by the activities that host these pages.
     */
    public interface FragmentCallback {
    }

    protected String logTag = getClass().getSimpleName();

    private CompositeDisposable disposables;
    /**
     * True until the first visible dispatch since the current view was made.
     */
    private boolean firstVisible = true;
    private boolean firstInvisible = true;

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onFirstUserInvisible();

    protected abstract void onUserInvisible();

    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can set the hint before the fragment is resumed; onResume then delivers it.
        if (isResumed()) {
            dispatchUserVisible(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Trace: the pager makes the page current (hint true, not resumed, nothing sent), then
        // onResume sends visible, which is onFirstUserVisible the first time and onUserVisible
        // after that.
        if (getUserVisibleHint()) {
            dispatchUserVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing a hidden page sends nothing, since its invisible event went out when the hint
        // turned false.
        if (getUserVisibleHint()) {
            dispatchUserVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a recreated view gets onFirstUserVisible and onFirstUserInvisible again.
        firstVisible = true;
        firstInvisible = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate.
        RxBus.get().unregister(this);
        if (disposables != null) {
            disposables.clear();
        }
    }

    private void dispatchUserVisible(boolean visible) {
        // Each direction has its own first flag, so the first hide after the first show still goes
        // to onFirstUserInvisible.
        if (visible && firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else if (visible) {
            onUserVisible();
        } else if (firstInvisible) {
            firstInvisible = false;
            onFirstUserInvisible();
        } else {
            onUserInvisible();
        }
    }
}
