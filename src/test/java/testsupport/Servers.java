package testsupport;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.common.FusionSdkContext;
import com.zaldenia.sdk.common.manager.ConfigManager;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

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
}
