/*
 * Base activity that hides the soft keyboard when a touch lands outside the focused EditText. It
 * registers each instance with RxBus and ActivityRegistry on create, and collects Rx subscriptions
 * so onDestroy disposes them. Subclasses call setupToolbar after setting their layout and pass
 * each subscription to addDisposable.
 */
package com.zalnetia.milktea.ui.activity.base;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hwangjr.rxbus.RxBus;
import com.zalnetia.milktea.util.ActivityRegistry;
import com.zalnetia.milktea.util.statusbar.StatusBarHelper;
import com.zalnetia.milktea.v2.R;

public class BaseActivity extends AppCompatActivity {

    private String tag = BaseActivity.class.getSimpleName();

    /**
     * A null token, as from a view not attached to a window, is ignored.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Compares the touch point with the view's rectangle in window coordinates, with strict bounds
     * so an edge touch counts as outside. Example: an EditText at (100, 200) sized 300 by 50 spans
     * x 100 to 400 and y 200 to 250, so a touch at (150, 260) returns true. A null or non-EditText
     * focus returns false.
     */
    private boolean isOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * Needs a layout already set that contains R.id.toolbar; the toolbar is returned so callers
     * can attach menus and listeners.
     */
    public Toolbar setupToolbar(CharSequence title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return toolbar;
    }

    /**
     * Created by the first addDisposable; onDestroy disposes everything it holds.
     */
    private CompositeDisposable disposables;

    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public void clearDisposables() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on ACTION_DOWN and always passes the event on, so the touch still reaches the
        // views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxBus.get().register(this);
        ActivityRegistry.register(this);
        StatusBarHelper.setLightStatusBar(this, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
        clearDisposables();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
