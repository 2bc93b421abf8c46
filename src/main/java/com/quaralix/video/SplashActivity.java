/*
 * Shows a full-screen splash image for three seconds, then opens MainActivity and closes itself; a
 * skip button leaves early. It also requests splash info from the server. A success answer stores
 * its click-through url and downloads a new image only when the answer's id differs from the
 * stored one. The image is cached in one file in the app's files directory, with its id and source
 * url kept in the same preferences, and each outcome of the request ends by showing that file or
 * the bundled default drawable.
 */
package com.quaralix.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private static final String PREFS_NAME = "SplashPrefs";
    private static final String IMAGE_ID_KEY = "imageId";
    private static final String IMAGE_URL_KEY = "imageUrl";
    private static final String IMAGE_FILE_NAME = "splash_image.jpg";

    private ImageView splashImage;
    private TextView skipButton;
    private CountDownTimer countDownTimer;
    private WebView webview;
    private boolean isFirstLaunch = true;
    /**
     * Used only by downloadImage; the splash info request goes through OkHttpUtil instead.
     */
    private OkHttpClient client = new OkHttpClient();
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // 获取并显示splash信息
        splashImage = findViewById(R.id.splash_image);
        skipButton = findViewById(R.id.skip_button);

        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        isFirstLaunch = sharedPreferences.getBoolean("isFirstLaunch", true);

        // When a success answer arrives, this replaces the tap handler with one bound to the url
        // from that answer; if the request fails, the preference-based handler below stays.
        fetchSplashInfo((String url) -> {
            splashImage.setOnClickListener(view -> {
                if (!StringUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
        });

            // Installed right away so taps work before the fetch returns; it uses the "url"
            // preference, the url of the last answer, and an empty value makes taps do nothing.
            splashImage.setOnClickListener(view -> {
                String url = sharedPreferences.getString("url", "");
                if (!StringUtils.isEmpty(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            });
        // Starts independently of the request, so the splash ends after three seconds even if the
        // server never answers.
        startCountdownTimer(); // Start the countdown
    }

    private void fetchSplashInfo(SplashInfoCallback callback) {
        // A failure, a non-2xx status, a code other than 0, bad JSON or a failed download each
        // ends in loadImageFromStorageOrDefault on the UI thread.
        OkHttpUtil.get(UrlConstants.SPLASH_INFO_URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    loadImageFromStorageOrDefault();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is not read on this path, so the response is closed here to release
                    // the connection.
                    response.close();
                    runOnUiThread(() -> {
                        loadImageFromStorageOrDefault();
                    });
                } else {
                    try {
                        final String responseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseBody);

                        // The server reports success with code 0; any other code throws below so
                        // the catch shows the cached or default image, as does a JSONException
                        // from a missing key.
                        if (jsonObject.getInt("code") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            int imageId = data.getInt("id");
                            String imageUrl = data.getString("imageUrl");
                            String url = data.getString("url");
                            // Stored before the image check, so the next launch's immediate tap
                            // handler gets this url even if the download then fails.
                            sharedPreferences.edit().putString("url", url).apply();

                            // Update UI with URL and notify callback
                            runOnUiThread(() -> {
                                callback.onSplashInfoLoaded(url);
                            });

                            // Fetch image if new
                            if (imageId != sharedPreferences.getInt(IMAGE_ID_KEY, -1)) {
                                // Blocks the thread delivering this response until the image
                                // arrives; a non-2xx status throws into the catch below.
                                Bitmap bitmap = downloadImage(imageUrl);
                                // A null bitmap or a failed save leaves the stored id unchanged, so
                                // the next launch tries the download again.
                                if (bitmap != null && saveImageToInternalStorage(bitmap)) {
                                    sharedPreferences.edit()
                                            .putInt(IMAGE_ID_KEY, imageId)
                                            .putString(IMAGE_URL_KEY, imageUrl)
                                            .apply();
                                }
                            }
                            // Runs whether or not a new image was saved, so an unchanged id still
                            // shows the cached file.
                            runOnUiThread(() -> loadImageFromStorageOrDefault());
                        } else {
                            throw new RuntimeException("请求失败");
                        }
                    } catch (Exception e) {
                        runOnUiThread(() -> loadImageFromStorageOrDefault());
                    }
                }
            }
        });
    }

    interface SplashInfoCallback {
        void onSplashInfoLoaded(String url);
    }

    /**
     * Synchronous request with a fixed User-Agent; returns null when BitmapFactory cannot decode
     * the bytes, and try-with-resources closes the response after decoding.
     */
    private Bitmap downloadImage(String imageUrl) throws Exception {
        Request request = new Request.Builder()
                .url(imageUrl)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Winym; x64) AppleWebKit/537.360 (KHTML, like Geckovid; wv) Chrome/117.0.0.0 Safari/537.36 Android")
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Failed to download image");
            }

            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }

    /**
     * Overwrites the single cached file with a quality-100 JPEG; returns compress's result, or
     * false if opening or writing the file throws.
     */
    private boolean saveImageToInternalStorage(Bitmap bitmap) {
        File file = new File(getFilesDir(), IMAGE_FILE_NAME);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the image view, so it must run on the UI thread; a missing file means no image was ever
     * saved.
     */
    private void loadImageFromStorageOrDefault() {
        try {
            File file = new File(getFilesDir(), IMAGE_FILE_NAME);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                splashImage.setImageBitmap(bitmap);
            } else {
                splashImage.setImageResource(R.drawable.default_splash_image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCountdownTimer() {
        // Runs 3000 ms with 1000 ms ticks; the seconds left are rounded up, so 2999 ms shows "skip 3".
        countDownTimer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                skipButton.setText("skip " + (millisUntilFinished + 999) / 1000);
            }

            public void onFinish() {
                navigateToMainActivity();
            }
        }.start();

        skipButton.setOnClickListener(view -> {
            // Cancelling first stops onFinish from opening MainActivity a second time.
            countDownTimer.cancel();
            navigateToMainActivity();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a pending onFinish from starting MainActivity after this activity is gone.
        countDownTimer.cancel();
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // finish drops the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }
}
