/*
 * Screen that shows one web page. toActivity puts the title and url into the Intent extras, and
 * onCreate lays out the screen, wires the views in initView and then reads those extras in
 * initData. The nav bar's left icon closes the screen.
 */
package com.meldetor.danmu.app.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldetor.danmu.R;
import com.meldetor.danmu.app.view.NavView;

/**
 * 网页
 */
public class WebViewActivity extends BaseSwipeBackActivity {
    private NavView navView;
    private WebView webView;

    /**
     * The extra keys "title" and "url" must match the ones initData reads back.
     */
    public static void toActivity(Context ctx, String title, String url) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // initView has to run first, because initData uses navView and webView.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.OnNavListener() {
            @Override
            public void onClick(NavView.NavBtnType type) {
                if (type == NavView.NavBtnType.LeftBtnIcon) {
                    finish();
                }
            }
        });
        webView = findViewById(R.id.WebView);
        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        navView.setNavTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
