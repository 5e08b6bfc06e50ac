/*
 * Shows a web page full screen: baseInit enables JavaScript on the WebView, gives it a plain
 * WebViewClient and loads the intent's "url" extra, and the back view finishes the screen through
 * ActivityStack. It does no presenter work and handles no events of its own.
 */
package com.zaldenia.sdk.model.fb;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.sdk.presenter.common.util.ActivityStack;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

/**
 * Opens a Facebook page on the web (extra "url") when the Facebook app cannot open it.
 */
public class FBToolsWebActivity extends CommonActivity<CommonPresenter> {

    @Override
    public Object getLayoutViewId() {
        return R.layout.web_view;
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void baseInit() {
        setListener(findViewById(R.id.fl_back));
        WebView webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed on the page load inside this view instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fl_back) {
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @Override
    public void subscribeEvent(Object message) {
    }
}
