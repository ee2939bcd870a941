/*
 * Finds FavoritesActivity's RecyclerView and SwipeRefreshLayout in the given view, assigns them to
 * its fields, and nulls them again on unbind.
 */
package com.zalnetia.milktea.ui.activity.milktea;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalnetia.milktea.v2.R;

public class FavoritesActivity_ViewBinding implements Unbinder {
    private FavoritesActivity target;

    public FavoritesActivity_ViewBinding(FavoritesActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or has the wrong type, and its
        // message names the quoted field.
        target.rvMilkTeas = Utils.findRequiredViewAsType(source, R.id.rv_milk_teas, "field 'rvMilkTeas'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        FavoritesActivity target = this.target;
        // unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rvMilkTeas = null;
        target.mSwipeRefreshLayout = null;
    }
}
