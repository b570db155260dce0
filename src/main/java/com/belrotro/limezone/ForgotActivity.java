package com.belrotro.limezone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrotro.limezone.models.Constants;

/**
 * Shows the portal's forgot-password page, where a registered phone gets a new password by SMS.
 */
public class ForgotActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The page's form is sent inside this view rather than in the browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.URL_LIMEZONE + Constants.FORGOT_PASSWORD_PHP);
    }
}
