/*
 * Keeps, in the "sp_auto_login" preferences, the one session to resume and a JSON array of past
 * email logins under "login_history". startAutoLogin writes the session and, for email logins
 * only, moves that email to the front of the history. loadLoginData reads the session back only if
 * a login type was saved. Each history change reads the whole array, rebuilds it and writes it
 * back as one string. removeLoginData and updatePassword find entries by email.
 */
package app.sdk.core.logic.auto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaldenia.sdk.SPGameSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The session that auto login resumes, and the history of email accounts signed in on this device.
 */
public class AutoLoginLogic {
    /** Login types: email and password, Facebook, guest. */
    public static final String[] LOGIN_TYPES = {"login", "facebook", "tourist"};
    /**
     * Whether this key is present decides whether a session exists at all.
     */
    public static final String LOGIN_TYPE_KEY = "login_type";

    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String USERNAME_KEY = "username_key";
    private static final String HISTORY = "login_history";

    /** Opens the preferences early, so they are loaded before the login screen reads them. */
    public void init(Context context) {
        prefs(context);
    }

    /**
     * Every call opens the same app-private preferences file by name.
     */
    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sp_auto_login", Context.MODE_PRIVATE);
    }

    /** Saves the session to resume; an email login also goes to the front of the history. */
    public void startAutoLogin(Context context, String username, String password, String loginType, String usernameKey) {
        prefs(context).edit().putString(USERNAME, username).putString(PASSWORD, password)
                .putString(LOGIN_TYPE_KEY, loginType).putString(USERNAME_KEY, usernameKey).apply();
        // Only "login" (email and password) sessions enter the history. Facebook and guest
        // sessions are saved but never listed.
        if (!TextUtils.equals(loginType, LOGIN_TYPES[0])) {
            return;
        }
        // Dropping the email first keeps one entry per email. For example, history [b, a] after
        // logging in as a becomes [a, b].
        JsonArray history = removeEntry(history(context), username);
        JsonObject entry = new JsonObject();
        entry.addProperty("email", username);
        entry.addProperty(PASSWORD, password);
        entry.addProperty(LOGIN_TYPE_KEY, loginType);
        // In an entry, "email" holds the username shown in the list and "username" holds the
        // username key.
        entry.addProperty(USERNAME, usernameKey);
        JsonArray updated = new JsonArray();
        updated.add(entry);
        updated.addAll(history);
        // apply updates the in-memory preferences at once, so a read right after this already sees
        // the new history.
        prefs(context).edit().putString(HISTORY, updated.toString()).apply();
    }

    /** The session to resume (username, password, login_type, username_key), or null. */
    public Map<String, Object> loadLoginData(Context context) {
        SharedPreferences prefs = prefs(context);
        // Presence is checked on the login type alone. A session saved with null values still
        // loads, with "" for username and password and null for the username key.
        if (!prefs.contains(LOGIN_TYPE_KEY)) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put(USERNAME, prefs.getString(USERNAME, ""));
        map.put(PASSWORD, prefs.getString(PASSWORD, ""));
        map.put(LOGIN_TYPE_KEY, prefs.getString(LOGIN_TYPE_KEY, ""));
        map.put(USERNAME_KEY, prefs.getString(USERNAME_KEY, null));
        return map;
    }

    public void clearLoginData(Context context) {
        // Only the session is removed; the history and last_email stay.
        prefs(context).edit().remove(USERNAME).remove(PASSWORD).remove(LOGIN_TYPE_KEY).remove(USERNAME_KEY).apply();
    }

    /** The history, newest first: {"loginData": [{email, password, login_type, username}]}. */
    public JsonObject getLoginData(Context context) {
        JsonObject loginData = new JsonObject();
        loginData.add("loginData", history(context));
        return loginData;
    }

    private JsonArray history(Context context) {
        String history = prefs(context).getString(HISTORY, "");
        // A missing or empty string gives an empty array. Otherwise the stored text must parse as
        // a JSON array.
        return TextUtils.isEmpty(history) ? new JsonArray() : JsonParser.parseString(history).getAsJsonArray();
    }

    public void removeLoginData(Context context, String email) {
        JsonArray history = removeEntry(history(context), email);
        prefs(context).edit().putString(HISTORY, history.toString()).apply();
    }

    private JsonArray removeEntry(JsonArray history, String email) {
        JsonArray rest = new JsonArray();
        for (JsonElement entry : history) {
            // Every entry with this email is dropped and the rest keep their order. An email that
            // is absent leaves the history unchanged.
            if (!TextUtils.equals(entry.getAsJsonObject().get("email").getAsString(), email)) {
                rest.add(entry);
            }
        }
        return rest;
    }

    public void saveLastEmail(String email) {
        // The application context comes from the SDK instance, so no caller context is needed.
        prefs(SPGameSdk.GAME_SDK.getApplication()).edit().putString("last_email", email).apply();
    }

    /** After a password change, the session and its history entry resume with the new one. */
    public void updatePassword(String password) {
        Context context = SPGameSdk.GAME_SDK.getApplication();
        SharedPreferences prefs = prefs(context);
        // Without a saved session, nothing changes, not even the history.
        if (!prefs.contains(LOGIN_TYPE_KEY)) {
            return;
        }
        prefs.edit().putString(PASSWORD, password).apply();
        String username = prefs.getString(USERNAME, "");
        JsonArray history = history(context);
        // Iterating yields the array's own objects, so addProperty edits the history in place
        // before it is written back. Every entry matching the session's username gets the new
        // password.
        for (JsonElement entry : history) {
            if (TextUtils.equals(entry.getAsJsonObject().get("email").getAsString(), username)) {
                entry.getAsJsonObject().addProperty(PASSWORD, password);
            }
        }
        prefs.edit().putString(HISTORY, history.toString()).apply();
    }
}
