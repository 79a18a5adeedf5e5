package com.jalvanex.camera.vip;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvanex.camera.R;

/**
 * The VIP purchase agreement, shown in the app's own browser. "show_loading" shows a spinner until
 * the page is loaded; "request_focus" gives the page the focus.
 */
public class VipAgreeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_agree);
        final View loading = findViewById(R.id.vip_agree_loading);
        loading.setVisibility(getIntent().getBooleanExtra("show_loading", false) ? View.VISIBLE : View.GONE);
        WebView page = (WebView) findViewById(R.id.vip_agree_page);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        if (getIntent().getBooleanExtra("request_focus", false)) {
            page.requestFocus();
        }
        page.loadDataWithBaseURL(null, getString(R.string.vip_agreement), "text/html", "UTF-8", null);
    }
}
