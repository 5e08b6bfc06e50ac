// Stand-in for the Unity hot-update bootstrap (io.github.noodle1983): no native game libraries to load, so it only logs the path.
package io.github.noodle1983;

import android.util.Log;

public class Boostrap {
    public static void InitNativeLibBeforeUnityPlay(String filesDir) {
        Log.i("Unity", "InitNativeLibBeforeUnityPlay " + filesDir);
    }
}
