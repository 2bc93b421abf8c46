/*
 * Tests SplashActivity against a local MockWebServer. The activity asks, through OkHttpUtil, for a
 * JSON answer with an image id, an image URL and a link. For a new id it downloads the image,
 * saves it as splash_image.jpg and records the id and URL in SplashPrefs. It shows the saved image
 * or the default, and a tap opens the last link. A countdown or the skip button opens MainActivity
 * once. Within a test, the saved file and preferences carry over from one launch to the next.
 */
package com.quaralix.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static final String PROMO = "https://promo.example/a";
    /**
     * JUnit creates a new instance per test, so each test gets a fresh server and request count.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Sends every request to the server, with no lookup.
        OkHttpUtil.client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request()
                .newBuilder().url(server.url(chain.request().url().encodedPath())).build())).build();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * The server hands out queued answers in order, one per request.
     */
    private SplashActivity launch(MockResponse... answers) throws Exception {
        for (MockResponse answer : answers) {
            server.enqueue(answer);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Every answer ends by posting the saved or default image to the main looper.
        for (int i = 0; i < 500 && image(splash) == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return splash;
    }

    private static MockResponse answer(int id, String imageUrl) {
        // Code 0 with a data object is the answer shape that leads to an image download and a
        // saved link.
        return new MockResponse().setBody(
                "{\"code\":0,\"data\":{\"id\":" + id + ",\"imageUrl\":\"" + imageUrl + "\",\"url\":\"" + PROMO + "\"}}");
    }

    private static Drawable image(SplashActivity splash) {
        return ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable();
    }

    /** -1 for the default image, else the width of the saved one. */
    private static int shown(SplashActivity splash) {
        // A default image is recognised by its resource id; any other is the decoded saved file,
        // whose width tells which jpeg was written.
        return shadowOf(image(splash)).getCreatedFromResId() == R.drawable.default_splash_image
                ? -1 : ((BitmapDrawable) image(splash)).getBitmap().getWidth();
    }

    private static byte[] jpeg(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The width gives each test image a number it can be recognised by after saving and
        // decoding.
        Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Intent tap(SplashActivity splash) {
        splash.findViewById(R.id.splash_image).performClick();
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpensMainActivity(SplashActivity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows the splash called finish after starting MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void showsTheSavedImageOrTheDefault() throws Exception {
        SplashActivity splash = launch(new MockResponse().setResponseCode(500));
        assertEquals(-1, shown(splash));

        // Written after the first launch, so the second launch, again given a 500, shows this
        // 7-pixel-wide file.
        try (FileOutputStream out = new FileOutputStream(new File(splash.getFilesDir(), "splash_image.jpg"))) {
            out.write(jpeg(7));
        }
        assertEquals(7, shown(launch(new MockResponse().setResponseCode(500))));
    }

    @Test
    public void onlyANewImageIdIsDownloadedSavedAndShown() throws Exception {
        // Code 1 with no data counts as no new image, so the default stays.
        assertEquals(-1, shown(launch(new MockResponse().setBody("{\"code\":1}"))));

        String imageUrl = server.url("/ad.jpg").toString();
        // Two answers are queued: the JSON first, then the image bytes, which the rewrite serves
        // from the same server.
        SplashActivity splash = launch(answer(5, imageUrl), new MockResponse().setBody(new Buffer().write(jpeg(9))));
        assertEquals(9, shown(splash));
        SharedPreferences prefs = splash.getSharedPreferences("SplashPrefs", 0);
        assertEquals(5, prefs.getInt("imageId", -1));
        assertEquals(imageUrl, prefs.getString("imageUrl", null));

        launch(answer(5, imageUrl));
        // Counts one request from the code 1 launch, two from the first answer-5 launch and one
        // from the repeat, which skips the download because id 5 is already saved.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void tapOpensTheUrlOfTheLastAnswer() throws Exception {
        // With no answer ever received, there is no link to open.
        assertNull(tap(launch(new MockResponse().setResponseCode(500))));

        // The image fails with 404, yet the link from the JSON answer is still kept and opened.
        Intent opened = tap(launch(answer(2, server.url("/gone.jpg").toString()), new MockResponse().setResponseCode(404)));
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(PROMO, opened.getDataString());
        // The next launch's tap, before any answer.
        assertEquals(PROMO, tap(launch(new MockResponse().setResponseCode(500))).getDataString());
    }

    @Test
    public void countdownShowsTheSecondsLeftThenOpensMainActivity() {
        server.enqueue(new MockResponse().setResponseCode(500));
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        // The first tick comes a moment after the timer starts, as on a device.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        SplashActivity splash = controller.start().resume().visible().get();
        TextView skip = splash.findViewById(R.id.skip_button);
        shadowOf(getMainLooper()).idle();
        // Starting at 3, the text reaches 1 after two more seconds, and one second after that
        // MainActivity opens.
        assertEquals("skip 3", skip.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("skip 1", skip.getText().toString());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertOpensMainActivity(splash);
    }

    @Test
    public void skipOpensMainActivityOnce() throws Exception {
        SplashActivity splash = launch(new MockResponse().setResponseCode(500));
        splash.findViewById(R.id.skip_button).performClick();

        assertOpensMainActivity(splash);
        // 3100 ms covers the whole countdown, so no second start shows the timer does not open
        // MainActivity again after skip.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leavingDuringTheCountdownOpensNothing() {
        server.enqueue(new MockResponse().setResponseCode(500));
        // The activity is destroyed before the countdown ends, and idling past three seconds
        // starts nothing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
