/*
 * Shows a web page whose address and title come from the launching intent's "bundle" extra, with
 * JavaScript on and this activity registered as the page's native bridge. The page can call
 * checkNet to fetch a URL natively and receive the reply in its netback function, and getInfo to
 * read app, game, device and role identifiers as JSON. It can call openPic to pick one photo,
 * which returns through onActivityResult as Base64 to its image function, and onSuccess to close
 * the screen. Navigations to other hosts are handed to outside apps.
 */
package com.zaldenia.sdk.model.user;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.sdk.presenter.common.util.ActivityStack;
import lib.core.base.common.util.ImageUtil;
import app.sdk.presenter.common.util.LogUtil;
import lib.core.base.module.net.NetRequest;
import lib.core.base.module.net.StringCallback;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;

/**
 * Activity that shows a web page and exposes a JavaScript bridge named "androidUtils".
 */
public class WebActivity extends CommonActivity<CommonPresenter> {

    /**
     * The extra key that getSelectedPhotos reads from the picker's result intent.
     */
    public static final String SELECTED_PHOTOS_EXTRA = "EXTRA_SELECTED_PHOTOS";

    /**
     * Request code that openPic sends and onActivityResult matches before it handles a result.
     */
    public static final int REQUEST_CODE_PICK_PHOTO = 1;

    public WebView webView;

    public TextView titleView;

    @Override
    public void baseInit() {
        Bundle intentBundle = getIntent().getBundleExtra("bundle");
        // Stored in the field because webViewClient compares each navigation's host against this
        // first address.
        url = intentBundle.getString("url");
        titleView = findViewById(R.id.title);
        titleView.setText(intentBundle.getString("title"));
        webView = findViewById(R.id.web);
        setListener(findViewById(R.id.fl_back));
        webView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so the bridge already exists when the first page runs its
        // scripts; the page can call only methods marked @JavascriptInterface.
        webView.addJavascriptInterface(this,"androidUtils");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    public String url;

    @JavascriptInterface
    public void checkNet(String data) {
        // The page's string is handed to NetRequest unchanged. The response text goes through
        // toScriptArgument so it can be embedded as the argument of netback.
        new NetRequest(data, null, new StringCallback() {
            @Override
            public void onResponse(String textData) {
                LogUtil.log("textData="+textData);
                webView.loadUrl("javascript:netback("+toScriptArgument(textData)+")");
            }
        }).execute();
    }

    private static String toScriptArgument(String text) {
        String json;
        if (text == null) {
            json = "null";
        } else {
            try {
                json = HttpConfig.HttpConfig.getGson().toJson(new JsonParser().parse(text));
            } catch (JsonParseException e) {
                json = HttpConfig.HttpConfig.getGson().toJson(text);
            }
        }
        return json.replace("%", "\\u0025");
    }

    @JavascriptInterface
    public String getInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("appId", ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID());
        jsonObject.addProperty("gameId", ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId());
        jsonObject.addProperty("uuid", SPGameSdk.GAME_SDK.getTokenLogic().getUuid(this));
        if(SPGameSdk.GAME_SDK.getRoleInfo()!=null){
            jsonObject.addProperty("server_id", SPGameSdk.GAME_SDK.getRoleInfo().getServer_id());
            jsonObject.addProperty("server_name", SPGameSdk.GAME_SDK.getRoleInfo().getServer_name());
            jsonObject.addProperty("game_role_id", SPGameSdk.GAME_SDK.getRoleInfo().getRole_id());
            jsonObject.addProperty("game_role_name", SPGameSdk.GAME_SDK.getRoleInfo().getRole_name());
        }else{
            jsonObject.addProperty("server_id", "");
            jsonObject.addProperty("server_name", "");
            jsonObject.addProperty("game_role_id", "");
            jsonObject.addProperty("game_role_name", "");
        }
        return HttpConfig.HttpConfig.getGson().toJson(jsonObject);
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.web_view;
    }

    public WebViewClient webViewClient = new WebViewClient() {

        // Only pages of the first page's host stay here with the androidUtils bridge; other sites open outside.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            if (TextUtils.equals(Uri.parse(link).getHost(), Uri.parse(url).getHost())) {
                return false;
            }
            try {
                // When no app can open the link, it is only logged; returning true still keeps the
                // WebView from loading it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (ActivityNotFoundException e) {
                LogUtil.log("no app opens " + link);
            }
            return true;
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the photo request is handled; results for other requests
        // and cancellations are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_PHOTO) {
            ArrayList<String> ephotos = getSelectedPhotos(data);
            LogUtil.log("ephotos="+ephotos);
            // If nothing was selected, nothing is sent to the page.
            if (ephotos == null || ephotos.isEmpty()) {
                return;
            }

            // Only the first path is used, which matches the single-photo limit set in openPic.
            Bitmap bitmap= BitmapFactory.decodeFile(ephotos.get(0));
            final String imageBase64= ImageUtil.encodeBitmap(bitmap);
            LogUtil.log(imageBase64);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The Base64 text is placed inside single quotes as the argument of the page's
                    // image function.
                    webView.loadUrl("javascript:image('"+imageBase64+"')");

                }
            });


        }
    }

    public static ArrayList<String> getSelectedPhotos(Intent intent) {
        // Returns null when the result intent lacks the extra, which the caller treats the same as
        // an empty selection.
        return intent.getStringArrayListExtra(SELECTED_PHOTOS_EXTRA);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.fl_back) {
            ActivityStack.getInstance().finishActivity(this);
        }
    }

    @JavascriptInterface
    public void openPic() {
        // Limits the picker to one photo and passes null for the camera directory and for
        // preselected photos.
        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null)
                .maxChooseCount(1)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build();
        startActivityForResult(photoPickerIntent, REQUEST_CODE_PICK_PHOTO);
    }

    @JavascriptInterface
    public void onSuccess(String back) {
        // The argument is ignored, and any call closes the screen through ActivityStack.
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }

    @Override
    public void subscribeEvent(Object message) {

    }


}
