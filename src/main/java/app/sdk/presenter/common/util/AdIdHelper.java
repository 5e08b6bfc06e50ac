package app.sdk.presenter.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Google advertising id, read once in the background from Google Play services' identifier
 * service; "" until it is read, or where the device has no such service.
 */
public class AdIdHelper {

    private static volatile String advertisingId;

    public static String getAdvertisingId(Context context) {
        if (advertisingId == null) {
            advertisingId = "";
            Context app = context.getApplicationContext();
            new Thread(() -> advertisingId = query(app)).start();
        }
        return advertisingId;
    }

    private static String query(Context context) {
        LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                .setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return "";
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return "";
            }
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            reply.readException();
            String id = reply.readString();
            return id == null ? "" : id;
        } catch (Exception e) {
            LogUtil.logError("advertising id " + e);
            return "";
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
