/*
 * Shows a WebView with JavaScript enabled, loading a client status page whose last path segment is
 * the "client_status" string from the "app" preferences, or "0" when none is stored.
 */
package com.qualerio.vendeur;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class ClientStatus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_status);
        WebView myWebView = findViewById(R.id.webView2);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view rather than opening a
        // browser.
        myWebView.setWebViewClient(new WebViewClient());
        SharedPreferences sharedPreferences = getSharedPreferences("app",  MODE_PRIVATE);
        myWebView.loadUrl("https://sales-portal.example/main/api/client_status/"+sharedPreferences.getString("client_status","0"));
    }
}
