package app.sdk.presenter.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdUtil {

    /** The phone's device id (IMEI), or "" where the app may not read it. */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String id = telephony == null ? null : telephony.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
