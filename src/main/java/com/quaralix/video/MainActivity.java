/*
 * Shows the site in a WebView with JavaScript on, and gives its scripts a WebAppInterface under
 * the name Android. startGoogleSignIn launches Google's sign-in screen. The result comes back
 * through onActivityResult, which calls the page's onGoogleSignIn with the account's ID token and
 * the browserCode that setBrowserCode stored last. The code has to be set before the result
 * arrives, because whatever value the field holds at that moment is the one sent.
 */
package com.quaralix.video;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Tags the sign-in launch so onActivityResult can tell its result apart; results with any
     * other request code pass through untouched.
     */
    private static final int RC_SIGN_IN = 9001;

    private WebView webview;
    private String browserCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // Keeps the site's links inside the app.
        webview.setWebViewClient(new WebViewClient());
        webview.addJavascriptInterface(new WebAppInterface(this), "Android");
        webview.loadUrl(UrlConstants.DEFAULT_WEB_VIEW_URL);
    }

    public void startGoogleSignIn() {
        // Requesting an ID token for the web client ID is what lets getIdToken return a token once
        // sign-in succeeds.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        // The page calls in on a background thread.
        runOnUiThread(() -> startActivityForResult(
                GoogleSignIn.getClient(this, options).getSignInIntent(), RC_SIGN_IN));
    }

    public void setBrowserCode(String browserCode) {
        this.browserCode = browserCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException.class);
                // quote turns each value into a JavaScript string literal, so token-1 and code-7
                // become onGoogleSignIn("token-1", "code-7"); the script's return value is not
                // used, hence the null callback.
                webview.evaluateJavascript("onGoogleSignIn(" + JSONObject.quote(account.getIdToken())
                        + ", " + JSONObject.quote(browserCode) + ")", null);
            } catch (ApiException e) {
                // A failed or cancelled sign-in leaves the page as it is.
                e.printStackTrace();
            }
        }
    }
}
