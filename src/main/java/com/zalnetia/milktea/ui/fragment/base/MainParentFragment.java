/*
 * Base for fragments hosted by MainActivity: onAttach stores the cast host in mainActivity for
 * subclasses, and the four visibility callbacks only write a debug log under logTag.
 */
package com.zalnetia.milktea.ui.fragment.base;

import android.content.Context;
import android.util.Log;

import com.zalnetia.milktea.ui.activity.MainActivity;

public abstract class MainParentFragment extends BaseViewPagerFragment {

    protected MainActivity mainActivity;

    @Override
    protected void onFirstUserVisible() {
        Log.d(logTag, "onFirstUserVisible");
    }

    @Override
    protected void onUserVisible() {
        Log.d(logTag, "onUserVisible");
    }

    @Override
    protected void onFirstUserInvisible() {
        Log.d(logTag, "onFirstUserInvisible");
    }

    @Override
    protected void onUserInvisible() {
        Log.d(logTag, "onUserInvisible");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any host other than a MainActivity throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }
}
