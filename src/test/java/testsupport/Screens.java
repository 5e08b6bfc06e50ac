package testsupport;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.valrovan.unityplugins.ValroVanSdkBridge;
import com.zaldenia.sdk.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;

/** Does Android's part where Robolectric only records what the app started. */
public class Screens {

    /** Launches the manifest's launcher activity, as Android does when the game starts. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /** Launches the game and makes Unity's init call; returns the game's activity once it has heard onInitSuccess. */
    public static Activity initGame() throws ClassNotFoundException {
        Activity game = launch();
        ValroVanSdkBridge.valrovanInit();
        assertNotNull(Servers.unity("onInitSuccess"));
        return game;
    }

    /** The game starts, inits and logs in as a guest on the login screen; returns the game's activity. */
    public static Activity loginAsGuest() throws ClassNotFoundException {
        Activity game = initGame();
        ValroVanSdkBridge.valrovanLogin();
        next(game).findViewById(R.id.tv_freePlay).performClick();
        // The login screen finishes once its answer is in and its one-second wait is over.
        assertTrue(Servers.await(() -> {
            ShadowLooper.idleMainLooper(200, MILLISECONDS);
            synchronized (UnityPlayer.RECEIVED) {
                return UnityPlayer.RECEIVED.stream().anyMatch(m -> m[1].equals("onLoginSuccess"));
            }
        }));
        return game;
    }

    /** Unity's role data: role r1, "Hero", level 5, on server s1 "One", with the given report type. */
    public static String role(String type) {
        return "{\"type\":\"" + type + "\",\"roleid\":\"r1\",\"rolename\":\"Hero\",\"level\":\"5\","
                + "\"server_id\":\"s1\",\"server_name\":\"One\"}";
    }

    /** Waits until the app starts an activity, then does as follow does. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Servers.await(() -> shadowOf(from.getApplication()).peekNextStartedActivity() != null
                || shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /** Creates and shows each activity started from the given one, in turn; returns the top one. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Activity top = from;
        Intent next;
        while ((next = started(top)) != null) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            top = Robolectric.buildActivity(type, next).setup().get();
            Servers.await(() -> true);
        }
        return top;
    }

    /** Takes the next intent started for one of the app's own activities; one naming no class stays. */
    private static Intent started(Activity top) {
        Intent next = shadowOf(top.getApplication()).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : shadowOf(top.getApplication()).getNextStartedActivity();
    }

    /** Saves what the activity shows as a PNG. */
    public static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
