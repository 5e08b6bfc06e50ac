/*
 * Keeps process-wide SDK configuration in the single enum constant CONFIG_MANAGER, whose public
 * fields every caller shares. readConfig fills it: it parses the metadata that
 * SystemUtil.getMetaData returns into mSdkParam, builds mApkInfo, then sets the signature string,
 * the four flags and the three digest strings to empty or false. realToExit drops mApkInfo and
 * mSdkParam, so their getters return null until readConfig runs again, while mAppConfigBean
 * changes only through setAppConfigBean. isNetWorkDialog checks connectivity and reports a failure
 * with a toast.
 */
package com.zaldenia.sdk.common.manager;

import android.content.Context;

import app.sdk.presenter.common.util.ToastUtil;
import app.sdk.presenter.widget.dialog.NetworkDialog;

import com.zaldenia.sdk.R;
import com.zaldenia.sdk.bean.AppConfigBean;
import com.zaldenia.sdk.bean.SdkParam;
import com.zaldenia.sdk.common.util.SystemUtil;

public enum ConfigManager {

    /**
     * The enum's sole constant, so all code reaches one shared set of the fields below.
     */
    CONFIG_MANAGER;

    /**
     * Inner, non-static abstract class, so its instances belong to CONFIG_MANAGER; toString prints
     * every value except getSignature.
     */
    public abstract class ApkInfo {

        public abstract String getPackageName();

        public abstract String getAppName();

        public abstract int getVersionCode();

        public abstract String getVersionName();

        public abstract String getApplicationName();

        public abstract String getAndroidId();

        public abstract String getMac();

        public abstract String getSignature();

        @Override
        public String toString() {
            return "APK信息 ApkInfo{" + "packageName=" + getPackageName() + ",appName=" + getAppName() + ",versionCode=" + getVersionCode()
                    + ",versionName=" + getVersionName() + ",applicationName=" + getApplicationName() + ",androidID=" + getAndroidId() + ",mac="
                    + getMac() + "}";

        }

    }

    /**
     * Ignores its Context and returns fixed values: "pp" for every string getter, 0 for
     * getVersionCode and null for getSignature.
     */
    private class ApkInfoImpl extends ApkInfo {

        private ApkInfoImpl(Context context) {
        }


        @Override
        public String getPackageName() {
            return "pp";
        }

        @Override
        public String getAppName() {
            return "pp";
        }

        @Override
        public int getVersionCode() {
            return 0;
        }

        @Override
        public String getVersionName() {
            return "pp";
        }

        @Override
        public String getApplicationName() {
            return "pp";
        }

        @Override
        public String getAndroidId() {
            return "pp";
        }

        @Override
        public String getMac() {
            return "pp";
        }

        @Override
        public String getSignature() {
            return null;
        }
    }

    public NetworkDialog networkDialog;

    public AppConfigBean mAppConfigBean;
    /**
     * 包含基础的apk信息
     */
    public ApkInfo mApkInfo;
    /**
     * 签名信息
     */
    public String signatures;
    public SdkParam mSdkParam;
    public boolean isDebug;
    public boolean isRoot;
    public boolean readPhoneType;
    public boolean isXposedExists;
    /**
     * 签名MD5
     */
    public String appSignatureMD5;
    /**
     * 签名SHA1
     */
    public String appSignatureSHA1;
    /**
     * 签名SHA256
     */
    public String appSignatureSHA256;

    /**
     * With a null context it returns without touching mSdkParam, so an earlier value survives;
     * otherwise it replaces mSdkParam with whatever parseMetaData returns.
     */
    private void readMetaData(Context context) {
        if (context != null) {
            mSdkParam = SdkParam.parseMetaData(SystemUtil.getMetaData(context));
        }
    }

    /**
     * Builds a new ApkInfoImpl on each call, even for a null context, replacing the previous
     * object.
     */
    public void readApkInfo(Context context) {
        mApkInfo = new ApkInfoImpl(context);
    }

    /**
     * Reads metadata first, then apk info, then assigns fixed values. Before the first call the
     * string fields are null; afterwards they are empty strings. Calling it again repeats the same
     * resets, overwriting anything a caller stored in these fields.
     */
    public void readConfig(Context context) {
        readMetaData(context);
        readApkInfo(context);
        this.signatures = "";
        this.isDebug = false;
        this.isRoot = false;
        this.readPhoneType = false;
        this.isXposedExists = false;
        this.appSignatureMD5 = "";
        this.appSignatureSHA1 = "";
        this.appSignatureSHA256 = "";

    }

    /**
     * Returns true as soon as SystemUtil reports a network. Otherwise it shows
     * sp_network_dialog_message as a toast, not a dialog, and returns false.
     */
    public boolean isNetWorkDialog(Context context) {
        if (SystemUtil.isNetworkAvailable()) {
            return true;
        }
        ToastUtil.show(context, R.string.sp_network_dialog_message);
        return false;
    }

    public ApkInfo getApkInfo() {
        return mApkInfo;
    }

    public SdkParam getSdkParam() {
        return mSdkParam;
    }

    public String getSignatures() {
        return signatures;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public boolean isReadPhoneType() {
        return readPhoneType;
    }

    public boolean isXposedExists() {
        return isXposedExists;
    }

    public String getAppSignatureMD5() {
        return appSignatureMD5;
    }

    public String getAppSignatureSHA1() {
        return appSignatureSHA1;
    }

    public String getAppSignatureSHA256() {
        return appSignatureSHA256;
    }

    /**
     * Clears only mApkInfo and mSdkParam; the flags, the signature strings, networkDialog and
     * mAppConfigBean keep their values.
     */
    public void realToExit() {
        if (mApkInfo != null) {
            mApkInfo = null;
        }
        if (mSdkParam != null) {
            mSdkParam = null;
        }
    }

    /**
     * readConfig never sets this field, so it stays null until setAppConfigBean is called, and
     * realToExit leaves it as it is.
     */
    public AppConfigBean getAppConfigBean() {
        return mAppConfigBean;
    }

    public void setAppConfigBean(AppConfigBean mAppConfigBean) {
        this.mAppConfigBean = mAppConfigBean;
    }

}
