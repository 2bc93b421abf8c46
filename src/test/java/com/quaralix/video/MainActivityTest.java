/*
 * Reaches MainActivity the way the app does, by clicking skip on SplashActivity and building the
 * activity from the intent it started. The tests then check the loaded site and the Android
 * interface. They also drive sign-in through that interface: a cancelled result must leave the
 * page alone, and a successful one must call onGoogleSignIn with the token and the browser code
 * set beforehand.
 */
package com.quaralix.video;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Skips the splash and starts the activity that it asked for. */
    private static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.skip_button).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** An account as Google's sign-in service hands it back. */
    private static GoogleSignInAccount account(String idToken) {
        Parcel parcel = Parcel.obtain();
        // Builds a real account object from a parcel holding only fields 3, 9 and 10; field 3
        // carries the token, as the last test shows when token-1 reaches the page.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 3, idToken, false);
        SafeParcelWriter.writeString(parcel, 9, "obfuscated", false);
        SafeParcelWriter.writeTypedList(parcel, 10, Collections.emptyList(), false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        // Rewinds the parcel so createFromParcel reads from the header just written, not from its
        // end.
        parcel.setDataPosition(0);
        return GoogleSignInAccount.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void showsTheSiteWithTheAndroidInterface() {
        ShadowWebView page = shadowOf((WebView) start().findViewById(R.id.webview));

        assertEquals(UrlConstants.DEFAULT_WEB_VIEW_URL, page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("Android") instanceof WebAppInterface);
    }

    @Test
    public void pageSignInHandsTheTokenAndBrowserCodeBack() {
        MainActivity main = start();
        ShadowWebView page = shadowOf((WebView) main.findViewById(R.id.webview));
        WebAppInterface android = (WebAppInterface) page.getJavascriptInterface("Android");
        android.setBrowserCode("code-7");

        android.triggerGoogleSignIn();
        // Runs anything the sign-in call posted to the main looper before the started intent is
        // read.
        shadowOf(getMainLooper()).idle();
        Intent signIn = shadowOf(main).getNextStartedActivity();
        // Only the class-name suffix is checked, enough to show that Google's sign-in screen was
        // the activity launched.
        assertTrue(signIn.getComponent().getClassName().endsWith(".SignInHubActivity"));
        // A cancelled sign-in hands back no account.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        // Nothing evaluated means the cancelled result took the catch path and never called into
        // the page.
        assertNull(page.getLastEvaluatedJavascript());

        android.triggerGoogleSignIn();
        shadowOf(getMainLooper()).idle();
        // These extras are where getSignedInAccountFromIntent looks for the account and the
        // status; a success status lets getResult return the account instead of throwing.
        Intent result = new Intent().putExtra("googleSignInAccount", account("token-1"))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Fetches the second sign-in intent and routes the result to onActivityResult under the
        // same request code.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, result);
        assertEquals("onGoogleSignIn(\"token-1\", \"code-7\")", page.getLastEvaluatedJavascript());
    }
}
