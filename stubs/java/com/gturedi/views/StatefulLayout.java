// Stand-in for StatefulLayout (com.gturedi.views, not served): only the members this app calls.
package com.gturedi.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A layout around content views that can show a loading state (a progress and a message) in their
 * place, and the content again.
 */
public class StatefulLayout extends LinearLayout {

    private LinearLayout stateView;
    private TextView stateMessage;

    public StatefulLayout(Context context) {
        super(context);
    }

    public StatefulLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading(String message) {
        if (stateView == null) {
            stateView = new LinearLayout(getContext());
            stateView.setOrientation(VERTICAL);
            stateView.setGravity(Gravity.CENTER);
            stateView.addView(new ProgressBar(getContext()));
            stateMessage = new TextView(getContext());
            stateMessage.setGravity(Gravity.CENTER);
            stateView.addView(stateMessage);
            addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setContentVisibility(GONE);
        stateMessage.setText(message);
        stateView.setVisibility(VISIBLE);
    }

    public void showContent() {
        setContentVisibility(VISIBLE);
        if (stateView != null) {
            stateView.setVisibility(GONE);
        }
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                child.setVisibility(visibility);
            }
        }
    }
}
