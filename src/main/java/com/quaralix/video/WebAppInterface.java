/*
 * Each call casts the held activity to MainActivity, so the constructor must receive a
 * MainActivity or calls from page JavaScript throw ClassCastException.
 */
package com.quaralix.video;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/** Methods callable from JavaScript, forwarded to the hosting MainActivity. */
public class WebAppInterface {
    private final Activity context;

    WebAppInterface(Activity activity) {
        this.context = activity;
    }

    @JavascriptInterface
    public void triggerGoogleSignIn() {
        ((MainActivity) context).startGoogleSignIn();
    }

    @JavascriptInterface
    public void setBrowserCode(String browserCode) {
        ((MainActivity) context).setBrowserCode(browserCode);
    }
}
