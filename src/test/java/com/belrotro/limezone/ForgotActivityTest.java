/*
 * Follows the login screen's forgot-password link through to the page it opens. It clicks the link
 * and checks that ForgotActivity is the next started activity. It then builds that activity from
 * the same intent and reads the URL its WebView last loaded.
 */
package com.belrotro.limezone;

import static com.belrotro.limezone.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {

    @Test
    public void theLinkShowsThePortalsForgotPasswordPage() throws Exception {
        StubServer server = onBelrotro();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.twForgotPassword.performClick();
        assertTrue(started(ForgotActivity.class));
        // The activity is built with the intent the login screen started, not with a new one.
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class, started()).setup().get();
        // ForgotActivity sets a bare WebView as its content view, so the view is the content
        // frame's only child.
        WebView page = (WebView) ((ViewGroup) forgot.findViewById(android.R.id.content)).getChildAt(0);
        // The page's URL must resolve against the stub server the app was pointed at.
        assertEquals(server.url("portal/forgot_password.php"), shadowOf(page).getLastLoadedUrl());
    }
}
