// Stand-in for the Unity engine's UnityPlayer: a plain view in place of the game; messages sent to the game are logged and kept.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Every message sent to the game, as {gameObject, method, message}, in order. */
    public static final List<String[]> RECEIVED = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        RECEIVED.add(new String[]{obj, method, msg});
        Log.i("Unity", "UnitySendMessage " + obj + "." + method + ": " + msg);
        System.out.println("UnitySendMessage " + obj + "." + method + ": " + msg);
    }

    public void pause() {
        Log.i("Unity", "pause");
    }

    public void resume() {
        Log.i("Unity", "resume");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i("Unity", "windowFocusChanged " + hasFocus);
    }
}
