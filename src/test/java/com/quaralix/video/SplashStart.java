/*
 * Runs the launcher start from the splash to the site and prints what each step shows. No server
 * is set up here, so the splash fetch goes wherever OkHttpUtil.client sends it. After waiting for
 * an image, the test reports which image appeared and the skip text. It then lets the countdown
 * run out and builds MainActivity from the intent the splash started.
 */
package com.quaralix.video;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start, with Robolectric as its host: mvn -q test -Dtest=SplashStart */
@RunWith(RobolectricTestRunner.class)
public class SplashStart {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ImageView image = splash.findViewById(R.id.splash_image);
        // Waits up to about five seconds for any image; "none" is printed if none appears.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        Drawable shown = image.getDrawable();
        System.out.println("Splash image: " + (shown == null ? "none"
                : shadowOf(shown).getCreatedFromResId() == R.drawable.default_splash_image
                ? "default_splash_image" : "splash_image.jpg"));
        System.out.println("Skip button: " + ((TextView) splash.findViewById(R.id.skip_button)).getText());

        // 3100 ms carries the clock past the three-second countdown; without a started activity,
        // next is null and the line below throws.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Countdown over, splash finishing: " + splash.isFinishing() + ", next: " + next.getComponent().getShortClassName());
        // Building from the splash's own intent starts MainActivity as the splash asked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Site: " + shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
