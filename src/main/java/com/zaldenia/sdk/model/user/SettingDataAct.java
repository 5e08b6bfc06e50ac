/*
 * Builds a diagnostic screen that lists the host app, SDK configuration, third-party SDK versions
 * and permissions as text rows in a RecyclerView, with one row per string from getInfoList. It
 * also shows a switch bound to the SDK's open-registered flag, and reveals that switch's row only
 * when SPGameEvent.SPEVENT.isLog() is true. Most values are read live from ConfigManager,
 * SPGameSdk, SystemUtil and the Facebook and AppsFlyer SDKs each time the screen is built. Any
 * click routed to onClick closes the screen.
 */
package com.zaldenia.sdk.model.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.core.base.module.adapter.InfoAdapter;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.zaldenia.sdk.R;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.activity.CommonActivity;
import com.zaldenia.sdk.common.util.SystemUtil;
import com.zaldenia.sdk.model.CommonPresenter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.Version;

public class SettingDataAct extends CommonActivity<CommonPresenter> {


    @Override
    public void baseInit() {
        // The back view is the only view passed to setListener here, and onClick finishes on any
        // click without checking the id.
        setListener(findViewById(R.id.fl_back));
        RecyclerView recyclerView = findViewById(R.id.settinglist_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new InfoAdapter(this, getInfoList()));
        // This only ever makes the row visible and never hides it, so its state when logging is
        // off comes from the layout.
        if(SPGameEvent.SPEVENT.isLog()){
            findViewById(R.id.register_rw_l).setVisibility(View.VISIBLE);
        }
        Switch switch_off= findViewById(R.id.open_off_register);
        // The initial state is set before the listener is attached, so restoring it does not write
        // the flag back to the SDK.
        switch_off.setChecked(SPGameSdk.GAME_SDK.isOpenRegistered());
        switch_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle writes straight to the SDK flag, with no persistence in this class.
                SPGameSdk.GAME_SDK.setOpenRegistered(isChecked);
            }
        });
    }


    /**
     * Each entry is a label, a newline and a value, and the adapter shows one entry per row. Empty
     * config values become a fixed placeholder, so an empty game id yields "GameId：\n未配置".
     */
    public List<String> getInfoList() {
        List<String> list = new ArrayList<>();
        list.add("App名称：\n" + SystemUtil.getAppName(this));
        list.add("APP包名：\n" + SystemUtil.getPackageName(this));
        list.add("APP版本：\n" + "versionName:" + SystemUtil.getAppVersionName(this, SystemUtil.getPackageName(this)) + "   versionCode:" + SystemUtil.getAppVersionCode(this, SystemUtil.getPackageName(this)));
        // Each getter is called twice, once for the emptiness test and once for the shown value.
        list.add("GameId：\n" + (TextUtils.isEmpty(ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId()) ? "未配置" : ConfigManager.CONFIG_MANAGER.getSdkParam().getGameId()));
        list.add("AppId:\n" + (TextUtils.isEmpty(ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID()) ? "未配置" : ConfigManager.CONFIG_MANAGER.getSdkParam().getmAppID()));
        list.add("AppKey:\n" + (TextUtils.isEmpty(ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey()) ? "未配置" : ConfigManager.CONFIG_MANAGER.getSdkParam().getAppKey()));
        list.add("apiServer:\n" + (TextUtils.isEmpty(ConfigManager.CONFIG_MANAGER.getSdkParam().getApiServer()) ? "未配置" : ConfigManager.CONFIG_MANAGER.getSdkParam().getApiServer()));
        list.add("apiHttp:\n" + HttpConfig.HttpConfig.getApiServerUrl());
        list.add("facebookId:\n" + (!TextUtils.isEmpty(FacebookSdk.getApplicationId()) ? FacebookSdk.getApplicationId() : "未配置"));
        list.add("AppsFlyerKey:\n" + (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getAppsFlyerKey()) ? "AFkey 配置失败" : SPGameSdk.GAME_SDK.getAppsFlyerKey()));
        // The token is fetched twice. A non-empty token shows a success prefix followed by the
        // token, and an empty one shows only the failure text.
        list.add("fcmtoken:\n" + (TextUtils.isEmpty(SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(this)) ? "卸载接入失败" : "卸载接入成功：\n" + SPGameSdk.GAME_SDK.getTokenLogic().getFirebaseToken(this)));
        list.add("卸载相关服务：\n" + SystemUtil.getServiceAction(this));
        // Only a status of exactly 1 shows the "on" text; any other value, including 0, shows
        // "off".
        list.add("初始化开关配置：\n" + (SPGameSdk.GAME_SDK.getTokenLogic().getInitStatus(this) == 1 ? "开启" : "关闭"));
        // Without an init bean these two rows are left out, so the list is two entries shorter.
        if (SPGameSdk.GAME_SDK.getInitBean() != null) {
            list.add("AF上报日志：\n" + (SPGameSdk.GAME_SDK.getInitBean().getEvent_status() == 1 ? "开启" : "关闭"));
            list.add("日志打印：\n" + (TextUtils.equals(SPGameSdk.GAME_SDK.getInitBean().getLog_on(), "1") ? "开启" : "关闭"));
        }
        list.add("facebookVersion:\n" + FacebookSdk.getSdkVersion());
        list.add("appsflyerVersion:\n" + AppsFlyerLib.getInstance().getSdkVersion());
        list.add("sdkVersion:\n" + ConfigManager.CONFIG_MANAGER.getSdkParam().getVersionName());
        list.add("网络请求okhttp:\n" + Version.userAgent());
        // These library versions are fixed literals and are not read at runtime, so they must be
        // edited by hand when dependencies change.
        list.add("gp支付库版本billingclient:\n3.0.3");
        list.add("firebase \n19.3.0");


        list.add("firebase-messaging:\n20.1.7_1p");
        list.add("firebase-iid\n21.0.0");
        list.add("APP内相关权限：\n" + SystemUtil.getPermissions(this));

        return list;
    }

    @Override
    public Object getLayoutViewId() {
        return R.layout.layout_settingdata;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }

    @Override
    public void subscribeEvent(Object message) {

    }

    @Override
    public CommonPresenter createPresenter() {
        return new CommonPresenter(this, this);
    }
}
