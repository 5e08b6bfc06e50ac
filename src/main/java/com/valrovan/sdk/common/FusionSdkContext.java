/*
 * Keeps process-wide static state shared by the SDK: login identity and token, init and update
 * responses, version strings, app keys and battery information. onCreate registers a receiver for
 * battery-change broadcasts that keeps batteryPercent and isCharge current, and onDestroy
 * unregisters it with the same stored receiver. Because the battery broadcast is sticky, the
 * values are filled in as soon as the receiver is registered.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.vo.InitResult;

public class FusionSdkContext {

    public static String source;
    public static String channel;
    public static String clound_game="0";
    public static String language;
    /**
     * curToken and curUserId are written by the login flow in ThridPartyPlatform after a
     * successful login.
     */
    public static String curToken;
    public static String curUserId;
    public static String certMsg;
    public static long expireTime;
    public static InitResult initResult;
    @Deprecated
    public static CheckUpdateResponse checkUpdateRsp;
    @Deprecated
    public static CheckDiffUpdateResponse checkDiffUpdateRsp;
    public static CheckCompatUpdateResponse checkCompatUpdateRsp;
    public static boolean forceDefaultPlatformPay;

    public static String lnVerFusion;
    public static String lnVerPush;
    public static String lnVerChannel;
    public static String lnVerOfficial;
    public static String lnVerGame;
    public static String lnVerPatchTime;
    public static String lnVerPackageTime;
    public static String lnSourceMd5;
    public static String lnAppId;
    public static int batteryPercent;
    public static boolean isCharge;
    public static Activity initContext;

    public static String fusionVer;
    public static String host;
    public static String fusionAppId;
    public static String fusionAppKey;
    public static String fusionAdVer;

    private static BatteryReceiver mReceiver;

    public static float magneticX;
    public static float magneticY;
    public static float magneticZ;

    /**
     * Init counts as successful once initResult holds a value; nothing shown clears it again.
     */
    public static boolean isInitSucc() {
        return initResult !=null;
    }

    public static void onCreate(Context context){
        //监听电池改变的广播
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        mReceiver = new BatteryReceiver();
        context.registerReceiver(mReceiver, filter);
    }

    public static void onDestroy(Context context){
        try{
            // Failures are only printed, for example when onCreate was never called and there is
            // no registered receiver.
            context.unregisterReceiver(mReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Integer math truncates: level 45 with scale 100 gives 45, and level 3 with scale 5
            // gives 60.
            int percent = level * 100 / scale;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN);
            FusionSdkContext.batteryPercent =percent;
            // Only the CHARGING status sets isCharge, so a full battery reports false.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                FusionSdkContext.isCharge =true;
            }else {
                FusionSdkContext.isCharge =false;
            }
        }
    }
}
