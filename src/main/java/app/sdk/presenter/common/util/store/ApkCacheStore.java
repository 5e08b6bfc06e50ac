/*
 * The first construction reads the id from preferences or makes and saves a new random one, then
 * caches it in a static field; get() returns that cache and is null until some constructor has
 * run.
 */
package app.sdk.presenter.common.util.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random install id, made once and kept in preferences; the last fallback for the device uid.
 */
public class ApkCacheStore {

    private static final String PREFS_NAME = "apk_cache_store";
    private static final String KEY_UUID = "device_uuid";

    /**
     * Static, so it is shared by all instances and kept for the life of the process.
     */
    private static UUID uuid;

    public ApkCacheStore(Context context) {
        // After the first construction, later ones return at once without reading preferences.
        if (uuid != null) {
            return;
        }
        String id = prefs(context).getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            save(context, id);
        }
        // fromString throws when the stored value is not in UUID form.
        uuid = UUID.fromString(id);
    }

    public static UUID get() {
        return uuid;
    }

    /**
     * Only writes preferences and does not change the cached uuid, so a saved id is seen by get()
     * only in a later process.
     */
    public static void save(Context context, String id) {
        prefs(context).edit().putString(KEY_UUID, id).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
