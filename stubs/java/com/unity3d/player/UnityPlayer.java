/*
 * Stand-in for the Unity engine's player, which a Unity game supplies: only UnitySendMessage, which
 * here writes each message to the Android log (tag "UnityPlayer") instead of calling into a scene.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
