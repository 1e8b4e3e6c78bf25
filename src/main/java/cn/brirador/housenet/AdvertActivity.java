/*
 * A simple web screen on the Tencent X5 WebView. initBar puts the title extra on the toolbar and
 * turns on its back arrow, initUI enables JavaScript, and addEvent wires the arrow to finish and
 * loads the URL last.
 */
package cn.brirador.housenet;

import allen.frame.AllenBaseActivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the "url" extra in a web view and the "title" extra in the toolbar.
 */
public class AdvertActivity extends AllenBaseActivity {
    private Toolbar bar;
    private WebView web;

    @Override
    protected int getLayoutResID() {
        return R.layout.advert_layout;
    }

    @Override
    protected void initBar() {
        bar = findViewById(R.id.toolbar);
        bar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void initUI(@Nullable Bundle savedInstanceState) {
        web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading in this view.
        web.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void addEvent() {
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after initUI, so the settings and the client are in place before the first page
        // loads.
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
