/*
 * Turns data into key-value form: sorts a map's entries by key, and reads an object's instance
 * fields into a map by reflection.
 */
package app.sdk.presenter.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

    /** The entries sorted by key, for signing. */
    public static List<Map.Entry<String, Object>> sortEntries(Map<String, Object> map) {
        // Sorting this new list leaves the map's own iteration order untouched.
        List<Map.Entry<String, Object>> entries = new ArrayList<>(map.entrySet());
        // Keys use String natural order, so upper case comes before lower case: "Zone" sorts
        // before "amount".
        entries.sort(Map.Entry.comparingByKey());
        return entries;
    }

    /** A bean's instance fields by name; empty for null. */
    public static Map<String, Object> toMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        if (bean == null) {
            return map;
        }
        // Walks from the runtime class up to just below Object, so inherited fields are included;
        // a superclass field with the same name as a subclass field is read later and overwrites
        // the subclass value in the map.
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static and synthetic fields are skipped, so only per-instance state goes into
                // the map.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                // Lets private fields be read as well.
                field.setAccessible(true);
                try {
                    map.put(field.getName(), field.get(bean));
                } catch (IllegalAccessException e) {
                    // A field that still cannot be read is logged and left out of the map; the
                    // rest are kept.
                    LogUtil.logError("toMap " + e);
                }
            }
        }
        return map;
    }
}
