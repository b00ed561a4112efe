/*
 * Shows a title bar, colored from the "color" extra when it parses, over a WebView that loads the
 * "url" extra with JavaScript on. Back presses step through the WebView's own history before
 * leaving the screen, which is why the WebView is kept in a field.
 */
package com.quavator.huaningnews.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quavator.huaningnews.R;

//网页页面: 标题栏(title, color) + WebView 加载 url
public class WebviewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        String url = getIntent().getStringExtra("url");
        String color = getIntent().getStringExtra("color");
        String title = getIntent().getStringExtra("title");

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        titleTv.setText(title);
        // Only non-empty colors are parsed; Color.parseColor accepts forms like "#FF0000" and
        // throws IllegalArgumentException on anything else, which leaves the default background in
        // place.
        if (color != null && !color.isEmpty()) {
            try {
                titleTv.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
