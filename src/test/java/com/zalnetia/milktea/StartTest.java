/*
 * Checks the welcome screen: the ad image and the three-second skip countdown, which moves on to
 * MainActivity when it runs out, when skip is tapped, or when no ad arrives, and the ad's link
 * opening on tap. Countdown time is moved forward with idleFor on the main looper rather than by
 * sleeping.
 */
package com.zalnetia.milktea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import android.widget.Button;

import com.zalnetia.milktea.model.constant.ResultCode;
import com.zalnetia.milktea.ui.activity.MainActivity;
import com.zalnetia.milktea.ui.activity.WelcomeActivity;
import com.zalnetia.milktea.v2.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.server.StubServer;

public class StartTest extends AppTestBase {

    /** The Welcome screen once the ad has come and the countdown shows "3 跳过". */
    private static WelcomeActivity welcomeWithAd() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button skip = welcome.findViewById(R.id.btn_skip);
        waitUntil(() -> skip.getText().toString().equals("3 跳过"));
        return welcome;
    }

    @Test
    public void welcomeCountsDownThenOpensMain() {
        WelcomeActivity welcome = welcomeWithAd();
        Button skip = welcome.findViewById(R.id.btn_skip);
        // The loaded ad is set as the image view's background, so a BitmapDrawable means the image
        // arrived.
        assertTrue(welcome.findViewById(R.id.iv_ad).getBackground() instanceof BitmapDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second takes the count from 3 to 2.
        assertEquals("2 跳过", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three more seconds, four in total, end the countdown: the button shows only 跳过 and
        // MainActivity is started.
        assertEquals("跳过", skip.getText().toString());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutAnAdTheCountdownStillOpensMain() {
        StubServer.failNext("adhome/get", null); // no answer
        Button skip = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btn_skip);
        waitUntil(() -> skip.getText().toString().equals("3 跳过"));
        // A failed request still lets the countdown start, and this toast is shown.
        assertEquals("网络异常，请检查网络", latestToast());
        StubServer.failNext("adhome/get", ResultCode.SYSTEM_INNER_ERROR); // an answer without the ad
        Button again = Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.btn_skip);
        waitUntil(() -> again.getText().toString().equals("3 跳过"));
        // Both welcome screens share the main looper, so four seconds run out both countdowns and
        // each starts MainActivity, giving the two intents read below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void skipOpensMainAtOnce() {
        WelcomeActivity welcome = welcomeWithAd();
        click(welcome, R.id.btn_skip);
        // Skip starts MainActivity without waiting for the countdown.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tappingTheAdOpensItsLink() {
        WelcomeActivity welcome = welcomeWithAd();
        click(welcome, R.id.ll_ad);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ad opens as an ACTION_VIEW intent on the remoteUrl from the stub data.
        assertEquals(StubServer.data().getAsJsonObject("ad").get("remoteUrl").getAsString(), view.getDataString());
    }
}
