package example;

import android.app.Activity;

import com.valrovan.unityplugins.ValroVanSdkBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.Screens;
import testsupport.Servers;

/**
 * Starts the app as Android would (the manifest's application, then its launcher activity) against
 * the stand-in servers, and does Unity's part: the game's scripts call init, then login. Each
 * message the game receives is printed by the Unity stand-in; the screen on top is saved as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartExample {
    @Rule
    public final Servers servers = new Servers();

    @Test
    public void start() throws Exception {
        Activity game = Screens.launch();
        ValroVanSdkBridge.valrovanInit();
        Servers.unity("onInitSuccess");
        ValroVanSdkBridge.valrovanLogin();
        Activity top = Screens.next(game);
        String png = System.getProperty("user.dir") + "/target/start-screen.png";
        Screens.savePng(top, png);
        System.out.println("Screen on top: " + top.getClass().getName() + ", saved as " + png);
    }
}
