/*
 * Base for fragments hosted by DetailActivity: onAttach casts the host context and keeps it in
 * detailActivity for subclasses, and each of the four visibility callbacks only writes a debug log
 * under logTag.
 */
package com.zalnetia.milktea.ui.fragment.base;

import android.content.Context;
import android.util.Log;

import com.zalnetia.milktea.ui.activity.milktea.DetailActivity;

public abstract class DetailParentFragment extends BaseViewPagerFragment {

    protected DetailActivity detailActivity;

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
        // A host that is not a DetailActivity makes this cast throw ClassCastException.
        detailActivity = (DetailActivity) context;
    }
}
