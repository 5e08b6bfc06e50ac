/*
 * Shows a notice page in a WebView loaded from the "notice_url" extra. It has a close button and,
 * when a "notice_activity_url" extra is present, an open button that launches WebActivity. There
 * is no presenter, and onKeyDown returns false without calling the base class. Either button
 * caches the notice URL, blanks the saved notice fields unless the "isInitData" extra was true,
 * and closes the dialog.
 */
package com.zaldenia.sdk.model.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.sdk.presenter.common.util.ActivityStack;
import app.sdk.presenter.common.util.CacheUtil;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.mvp.presenter.BasePresenter;
import com.zaldenia.sdk.common.util.IntentTool;
import com.zaldenia.sdk.model.user.WebActivity;

public class NoticeDialog extends CommonActivity implements View.OnClickListener {

    public String noticeActivityUrl;
    /**
     * Read from the "isInitData" extra. When it is false, a click clears the notice fields of the
     * saved init bean.
     */
    public boolean initData=false;
    public TextView openCloseView;
    public TextView openWebView;
    public View lineView;

    @Override
    public Object getLayoutViewId() {
        return R.layout.dialog_notice;
    }

    @Override
    public BasePresenter createPresenter() {
        // With no presenter, this screen makes no requests.
        return null;
    }

    @Override
    public void subscribeEvent(Object event) {

    }

    @Override
    public void baseInit() {
        WebView dialogWeb= findViewById(R.id.dialog_content);
        openCloseView= findViewById(R.id.open_close);
        openWebView= findViewById(R.id.open_web);
        lineView=findViewById(R.id.open_view_line);

        setListener(openCloseView);
        setListener(openWebView);

        dialogWeb.getSettings().setJavaScriptEnabled(true);
        dialogWeb.getSettings().setSupportZoom(false);
        dialogWeb.getSettings().setBuiltInZoomControls(false);
        dialogWeb.getSettings().setUseWideViewPort(true);
        dialogWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        dialogWeb.getSettings().setLoadWithOverviewMode(true);
        dialogWeb.setWebChromeClient(new WebChromeClient());
        dialogWeb.setWebViewClient(new WebViewClient());
        Bundle bundle=getIntent().getBundleExtra("bundle");
        noticeActivityUrl =bundle.getString("notice_activity_url");
        initData=bundle.getBoolean("isInitData");

        // TextUtils.isEmpty covers both null and "", hiding the divider and the open button
        // together.
        if(TextUtils.isEmpty(noticeActivityUrl)){
            lineView.setVisibility(View.GONE);
            openWebView.setVisibility(View.GONE);
        }else{
            lineView.setVisibility(View.VISIBLE);
            openWebView.setVisibility(View.VISIBLE);
        }

        String url =bundle.getString("notice_url");
        dialogWeb.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();  //onResume不仅仅会在activity resume时被调用，activity创建时也会被调用
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Because super is never called, the base class handles no key press on this screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        InitBean initBean = SPGameSdk.GAME_SDK.getTokenLogic().getInitBean(this);
        // Stores the bean's notice URL in CacheUtil under "notice" before the bean is changed.
        CacheUtil.getInstance().putString("notice","notice_url", initBean.getNotice_url(), this);

        // The title and link are copied into the bundle first; if copied after the blanking below,
        // they would be empty strings.
        Bundle bundle=new Bundle();
        bundle.putString("title", initBean.getNotice());
        bundle.putString("url", initBean.getNotice_sub_url());

        if(!initData){
            initBean.setNotice("");
            initBean.setNotice_content("");
            initBean.setNotice_tab("");
            initBean.setNotice_url("");
            initBean.setNotice_sub_url("");
            //save cache
            SPGameSdk.GAME_SDK.getTokenLogic().saveInitBean(initBean, this);
        }

        // The open button passes the bean's notice title and sub URL to WebActivity.
        // noticeActivityUrl only decides whether that button is shown.
        if (v.getId() == R.id.open_web) {
            IntentTool.setBundleIntent(this, WebActivity.class,bundle);
        }
        ActivityStack.getInstance().finishActivity(this);
    }

}
