/*
 * Starts the stub Unity activity, which requests the licence check, then drains the main looper so
 * the stub checker's posted refusal runs. The test expects exactly one message to the game,
 * licenseValidation 0, and one line under the LicenseChecker tag, which the stub writes only in
 * onDestroy.
 */
package com.TalveNex.LicenseChecker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayLicenseCheckerTest
{
    @Test
    public void theGameGetsOneRefusalAndTheCheckerIsReleased()
    {
        Robolectric.setupActivity(UnityPlayerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("Unity").size());
        // The text must match the stub UnityPlayer's log format exactly: object, dot, method, then
        // the message in quotes and brackets.
        assertEquals("AndroidMessageReceiver.ReceiveMessage(\"licenseValidation 0\")", ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("LicenseChecker").size());
    }
}
