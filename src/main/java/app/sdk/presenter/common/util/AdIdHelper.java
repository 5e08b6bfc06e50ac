package app.sdk.presenter.common.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google advertising id, read once in the background from Google Play services; "" until it
 * is read, or where the device has no such service.
 */
public class AdIdHelper {

    private static volatile String advertisingId;

    public static String getAdvertisingId(Context context) {
        if (advertisingId == null) {
            advertisingId = "";
            Context app = context.getApplicationContext();
            new Thread(() -> {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
                    advertisingId = id == null ? "" : id;
                } catch (Exception e) {
                    LogUtil.logError("advertising id " + e);
                }
            }).start();
        }
        return advertisingId;
    }
}
