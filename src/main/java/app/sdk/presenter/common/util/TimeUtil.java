package app.sdk.presenter.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /** Google Play refunds a purchase that is not acknowledged within three days. */
    private static final long ORDER_LIFETIME = TimeUnit.DAYS.toMillis(3);

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /** True when an order placed at orderTime (ms) is older than its lifetime. */
    public static boolean isExpired(long orderTime) {
        return System.currentTimeMillis() - orderTime > ORDER_LIFETIME;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
