package testsupport;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.sdk.presenter.common.util.Md5Util;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.common.FusionSdkContext;
import com.zaldenia.sdk.SPGameEvent;
import com.zaldenia.sdk.SPGameSdk;
import com.zaldenia.sdk.common.manager.ConfigManager;
import com.zaldenia.sdk.common.mvp.view.IView;
import com.zaldenia.sdk.model.CommonPresenter;
import com.zaldenia.sdk.model.fb.FBTools;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.FusionServer;
import stubserver.SdkServer;

/** Starts the stand-in servers for a test and points the app's settings at them. */
public class Servers extends ExternalResource {
    public final SdkServer sdk = new SdkServer();
    public final FusionServer fusion = new FusionServer(sdk);

    @Override
    protected void before() throws Throwable {
        ConfigManager.CONFIG_MANAGER.getSdkParam().apiServer = sdk.start();
        FusionSdkContext.host = fusion.start();
        UnityPlayer.RECEIVED.clear();
        // The SDK's singletons outlive a test: their clients would still call the last test's server,
        // and its login, role and lost-order schedule would stay.
        SPGameSdk.GAME_SDK.spGameSdkLogic = null;
        SPGameEvent.SPEVENT.spGameEventLogic = null;
        FBTools.FB_TOOLS.fbPresertenr = null;
        SPGameSdk.GAME_SDK.setLogin(false);
        SPGameSdk.GAME_SDK.mapLoginData = null;
        SPGameSdk.GAME_SDK.setRoleBean(null);
        SPGameSdk.GAME_SDK.isDelayedPlay = true;
    }

    @Override
    protected void after() {
        sdk.stop();
        fusion.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Waits for the game to receive the method and returns its message, or null. */
    public static String unity(String method) {
        String[][] found = new String[1][];
        await(() -> {
            synchronized (UnityPlayer.RECEIVED) {
                for (String[] m : UnityPlayer.RECEIVED) {
                    if (m[1].equals(method)) found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0] == null ? null : found[0][2];
    }

    /** An existing account, made with the SDK's own register request, as the register screen does. */
    public static void register(Context context, String email, String password) {
        boolean[] done = {false};
        IView view = new IView() {
            public void onSuccueesData(int code, String msg, Object data, String tag) { done[0] = code == 200; }
            public void failData(int code, String msg, String tag) { }
            public void onCompleted(String tag) { }
            public void dismissDialog() { }
            public void noNetwork(String msg) { }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("username", email);
        params.put("password", Md5Util.getMD5Str(password));
        new CommonPresenter(view, context).register(params);
        assertTrue(await(() -> done[0]));
    }
}
