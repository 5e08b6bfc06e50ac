package app.sdk.presenter.common.util;

import android.content.Context;

/** Strings kept in named preference files. */
public class CacheUtil {

    private static final CacheUtil INSTANCE = new CacheUtil();

    public static CacheUtil getInstance() {
        return INSTANCE;
    }

    public void putString(String fileName, String key, String value, Context context) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The stored value, or "" when there is none. */
    public String getString(String fileName, String key, Context context) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }
}
