package app.sdk.core.logic.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.bean.InitBean;
import com.zaldenia.sdk.bean.LoginBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's init answer and the signed-in account, kept in preferences.
 */
public class TokenLogic {
    public static final String FACEBOOK_TOKEN_KEY = "facebook_token";
    public static final String FACEBOOK_ID_KEY = "facebook_id";
    /** Registrations after which one device may register no more (and at most one a day). */
    public static final int MAX_REGISTER_COUNT = 5;

    private static final String ACCESS_TOKEN = "access_token";
    private static final String INIT_BEAN = "init_bean";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String LOGIN_BEAN = "login_bean";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String SYNCED_FIREBASE_TOKEN = "synced_firebase_token_";
    private static final String REGISTER_COUNT = "register_count";
    private static final String REGISTER_TIME = "register_time";

    /** Opens the preferences early, so they are loaded before the login screen reads them. */
    public void init(Context context) {
        prefs(context);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sp_token", Context.MODE_PRIVATE);
    }

    public void saveValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private void saveObject(Context context, String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            saveValue(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object getObject(Context context, String key) {
        String value = getValue(context, key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- init answer ----

    public void saveInitData(Context context, String accessToken, InitBean initBean) {
        saveValue(context, ACCESS_TOKEN, accessToken);
        saveInitBean(initBean, context);
    }

    public void saveInitBean(InitBean initBean, Context context) {
        saveObject(context, INIT_BEAN, initBean);
    }

    /** The last init answer, or an empty one before the first. */
    public InitBean getInitBean(Context context) {
        Object initBean = getObject(context, INIT_BEAN);
        return initBean instanceof InitBean ? (InitBean) initBean : new InitBean();
    }

    public void clearInitData(Context context) {
        prefs(context).edit().remove(ACCESS_TOKEN).remove(INIT_BEAN).apply();
    }

    public String getAccessToken(Context context) {
        return getValue(context, ACCESS_TOKEN);
    }

    public int getLogStatus(Context context) {
        return TextUtils.equals("1", getInitBean(context).getLog_on()) ? 1 : 0;
    }

    /** 0 hides Facebook login. */
    public int fbLoginMode(Context context) {
        InitBean.LoginWayBean loginWay = getInitBean(context).getLogin_way();
        return loginWay == null ? 1 : loginWay.getFacebook();
    }

    /** 0 hides guest login. */
    public int touristLoginMode(Context context) {
        InitBean.LoginWayBean loginWay = getInitBean(context).getLogin_way();
        return loginWay == null ? 1 : loginWay.getTourist();
    }

    /** 1 lets the auto-login waiting screen be cancelled. */
    public int getCloseLuckyCash(Context context) {
        return prefs(context).getInt("close_lucky_cash", 1);
    }

    // ---- signed-in account ----

    public void saveToken(Context context, String loginToken, LoginBean loginBean) {
        saveValue(context, LOGIN_TOKEN, loginToken);
        saveObject(context, LOGIN_BEAN, loginBean);
        // Every login saves its token here; the user center opens only while this is set.
        SPGameSdk.GAME_SDK.setLogin(true);
    }

    private LoginBean getLoginBean(Context context) {
        Object loginBean = getObject(context, LOGIN_BEAN);
        return loginBean instanceof LoginBean ? (LoginBean) loginBean : new LoginBean();
    }

    public String getLoginToken(Context context) {
        return getValue(context, LOGIN_TOKEN);
    }

    public void clearLoginToken(Context context) {
        prefs(context).edit().remove(LOGIN_TOKEN).apply();
    }

    /** 1 means the SDK init must run again. */
    public int getInitStatus(Context context) {
        return getLoginBean(context).getInit_status();
    }

    public String getUuid(Context context) {
        return getLoginBean(context).getUuid();
    }

    public String getUserName(Context context) {
        return getLoginBean(context).getUsername();
    }

    /** The account type: 1 email, 2 guest, 3 Facebook. */
    public int getLoginType(Context context) {
        return getLoginBean(context).getAccount_type();
    }

    public String getBindEmail(Context context) {
        return getLoginBean(context).getEmail();
    }

    public void saveEmail(Context context, String email) {
        LoginBean loginBean = getLoginBean(context);
        loginBean.setEmail(email);
        saveObject(context, LOGIN_BEAN, loginBean);
    }

    public String getBusinessToken(Context context) {
        return getLoginBean(context).getBusiness_token();
    }

    /** 1 for a new account, which may still bind the invite code found on the clipboard. */
    public int getBindCodeStatus(Context context) {
        return getLoginBean(context).getNew_user();
    }

    /** The code friends bind to name this account as their inviter. */
    public String getInviteCode(Context context) {
        return getUuid(context);
    }

    /** The Facebook token and id kept for logins without the Facebook SDK, or null. */
    public Map<String, String> getFacebookMap(Context context) {
        if (TextUtils.isEmpty(getValue(context, FACEBOOK_TOKEN_KEY))) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put(FACEBOOK_TOKEN_KEY, getValue(context, FACEBOOK_TOKEN_KEY));
        map.put(FACEBOOK_ID_KEY, getValue(context, FACEBOOK_ID_KEY));
        return map;
    }

    // ---- push token ----

    public String getFirebaseToken(Context context) {
        return getValue(context, FIREBASE_TOKEN);
    }

    public void saveFirebaseToken(Context context, String token) {
        saveValue(context, FIREBASE_TOKEN, token);
    }

    /** Records the push token the server holds for this account. */
    public void saveFcmToken(Context context, String token, String uuid) {
        saveValue(context, SYNCED_FIREBASE_TOKEN + uuid, token);
    }

    public String getSyncedFirebaseToken(Context context, String uuid) {
        return getValue(context, SYNCED_FIREBASE_TOKEN + uuid);
    }

    // ---- registrations of this device ----

    public int getRegisterCount(Context context) {
        return prefs(context).getInt(REGISTER_COUNT, 0);
    }

    public void saveRegisterCount(Context context, int count) {
        prefs(context).edit().putInt(REGISTER_COUNT, count).apply();
    }

    public int getMaxRegisterCount(Context context) {
        return MAX_REGISTER_COUNT;
    }

    /** When the last account was registered; 0 when none was yet. */
    public long getLastRegisterTime(Context context) {
        return prefs(context).getLong(REGISTER_TIME, 0);
    }

    public void saveRegisterTime(Context context, long time) {
        prefs(context).edit().putLong(REGISTER_TIME, time).apply();
    }

    public long getToday(Context context) {
        return System.currentTimeMillis();
    }
}
