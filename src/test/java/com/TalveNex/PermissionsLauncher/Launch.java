/*
 * Each test builds PermissionsActivity from a launcher intent, then prints the newest alert
 * dialog, if one was shown, and the class of the first activity it started. When something was
 * started, that intent is used to build the stub Unity activity and the main looper is drained, so
 * the licence check runs and its log lines reach the console.
 */
package com.TalveNex.PermissionsLauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the home screen's part, launching PermissionsActivity, and prints what the user
 * then sees. Run by `mvn -q test -Dtest=Launch`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Before
    public void showLog()
    {
        // Without this, Robolectric only keeps log lines in memory, and the stub's Unity and
        // LicenseChecker lines would not appear in the printed run.
        ShadowLog.stream = System.out;
    }

    private static void launch(String device)
    {
        System.out.println("== " + device);
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Null when the launcher showed no dialog, as when storage was already granted, so the
        // dialog block is skipped.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if(dialog != null)
        {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            System.out.println("  " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            // Both buttons are read, so a dialog here must have a positive and a negative button.
            System.out.println("  [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        if(started != null)
        {
            System.out.println("started: " + started.getComponent().getClassName());
            // Android creates the game's activity; it asks for the licence check.
            Robolectric.buildActivity(UnityPlayerActivity.class, started).setup();
            // The stub checker posts its refusal to the main looper, and idling runs it so the
            // refusal's log line prints.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newDevice()
    {
        launch("a device without storage access");
    }

    @Test
    public void deviceWithStorageGranted()
    {
        // The grant is given before the launch, so the activity finds the permission when it is
        // created rather than asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launch("a device where storage access was granted before");
    }
}
