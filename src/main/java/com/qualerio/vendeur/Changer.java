/*
 * Shows a web page in a WebView with JavaScript enabled. The address is a fixed change path
 * followed by two values from the private "app" preferences, the "_id" string and the
 * "client_change" string, joined by a slash.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Changer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changer);

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The default WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());


        SharedPreferences sharedPreferences=this.getSharedPreferences("app", Context.MODE_PRIVATE);
        webView.loadUrl("https://vendor-portal.example/main/api/changement/"+sharedPreferences.getString("_id","")+"/"+sharedPreferences.getString("client_change",""));

    }
}
