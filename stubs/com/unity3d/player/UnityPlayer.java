/*
 * Stand-in for Unity's player, which cannot be had here. UnitySendMessage writes the game object,
 * its method and the argument as one log line under the tag "Unity", e.g.
 * BokeMediater.OnLogin(ok_1a2b), so that a run prints it and a test can read it.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
    }
}
