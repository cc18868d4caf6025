/*
 * Shows a web page inside this activity. A WebView with JavaScript enabled loads a fixed archive
 * address that ends with the "_id" string saved in the private "app" preferences.
 */
package com.qualerio.vendeur;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Archive extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings=webView.getSettings();
        // A plain WebViewClient makes links open inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webSettings.setJavaScriptEnabled(true);
        SharedPreferences sharedPreferences=this.getSharedPreferences("app", Context.MODE_PRIVATE);
        webView.loadUrl("https://vendor-portal.example/main/api/archive/"+sharedPreferences.getString("_id",""));
    }
}
