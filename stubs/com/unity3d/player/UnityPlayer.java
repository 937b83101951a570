// Stand-in for Unity's UnityPlayer: the engine is not here, so a message to the game is shown as a
// Log line instead of being delivered.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + "(\"" + message + "\")");
    }
}
