/*
 * Static helpers that read device, network and package facts from Android services for the SDK's
 * requests and logs. Package lookups go through getPackageInfo, which turns NameNotFoundException
 * into null. The callers then return "", 0 or null instead of throwing.
 */
package com.zaldenia.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaldenia.sdk.SPGameSdk;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class SystemUtil {

    /**
     * Uses the deprecated Configuration.locale field; getLanguage gives the ISO code, such as
     * "en".
     */
    @SuppressWarnings("deprecation")
    public static String getLocaleLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Build.SERIAL is deprecated; newer Android versions report Build.UNKNOWN instead of the real
     * serial.
     */
    @SuppressWarnings("deprecation")
    public static String getSerialnum() {
        return Build.SERIAL;
    }

    /** The wlan0 hardware address as "AA:BB:..", or "" when there is none. */
    public static String getAdresseMAC() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, compared without case, is used, and only when it
                // has a hardware address.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || nif.getHardwareAddress() == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : nif.getHardwareAddress()) {
                    // No separator goes before the first byte, and "%02X" prints a negative byte
                    // unsigned, so bytes {0x02, -1} become "02:FF".
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (SocketException e) {
            // An error while listing interfaces gives the same "" as having no wlan0.
            return "";
        }
        return "";
    }

    public static String getAppName(Context context) {
        // loadLabel returns the manifest label, or the package name when none is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        // versionName may itself be null even when the package is found.
        return info == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName, 0);
        // versionCode is the deprecated int code; 0 means the package was not found.
        return info == null ? 0 : info.versionCode;
    }

    /** The app's declared services, one a line. */
    public static String getServiceAction(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), PackageManager.GET_SERVICES);
        if (info == null || info.services == null) {
            return "";
        }
        StringBuilder names = new StringBuilder();
        for (ServiceInfo service : info.services) {
            // The newline after each name is removed from the last one by trim below, so a single
            // service gives just its name.
            names.append(service.name).append("\n");
        }
        return names.toString().trim();
    }

    /** The app's requested permissions, one a line. */
    public static String getPermissions(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info == null || info.requestedPermissions == null) {
            return "";
        }
        // An empty request array gives "".
        return TextUtils.join("\n", info.requestedPermissions);
    }

    /** The application's manifest meta-data, or null when it has none. */
    public static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data entries.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        // Uses the SDK's stored Application, so no Context parameter is needed; this depends on
        // the SDK having been set up first.
        ConnectivityManager connectivity = (ConnectivityManager) SPGameSdk.GAME_SDK.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // An active network that is still connecting counts as unavailable.
        return network != null && network.isConnected();
    }

    /** The SIM's country code in upper case, else the locale's country. */
    public static String getCountryZipCode(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? null : telephony.getSimCountryIso();
        // A SIM ISO of "tw" becomes "TW"; with no telephony service or an empty ISO, the default
        // locale's country, such as "US", is used. Locale.ROOT keeps the upper-casing independent
        // of the device language.
        return TextUtils.isEmpty(iso) ? Locale.getDefault().getCountry() : iso.toUpperCase(Locale.ROOT);
    }

    /**
     * Shared lookup that turns a missing package into null for the callers above.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
