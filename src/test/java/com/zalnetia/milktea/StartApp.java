/*
 * Runs the app from its welcome screen to whichever screen the welcome screen opens next, and
 * prints every visible, non-empty text in each window's view tree.
 */
package com.zalnetia.milktea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnetia.milktea.ui.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command (not part of the test run): starts the app as the phone does, from its
 * launcher activity, with the stub server running, and prints the texts each screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // "跳过" is 2 characters and "3 跳过" is 4, so the wait ends once the countdown number
        // appears.
        waitUntil(() -> ((TextView) welcome.findViewById(com.zalnetia.milktea.v2.R.id.btn_skip)).getText().length() > 2);
        print(welcome);
        // Four seconds of looper time let the three-second countdown run out and start the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = nextStarted();
        // The next activity is built from the started intent's class name, so this works whatever
        // screen follows the welcome screen.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(main);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
