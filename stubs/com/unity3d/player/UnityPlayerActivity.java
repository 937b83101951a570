// Stand-in for Unity's player activity: it renders no game. Created, it becomes the current
// activity, as the engine does, and asks for the licence check, as the game does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

import com.TalveNex.LicenseChecker.GooglePlayLicenseChecker;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        GooglePlayLicenseChecker.createAndCheckLicense();
    }
}
