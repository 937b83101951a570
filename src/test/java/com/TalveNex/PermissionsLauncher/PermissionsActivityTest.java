/*
 * Drives PermissionsActivity through its storage-permission flow under Robolectric: a launch with
 * the grant, the rationale dialog and request, repeated denials, and the round trip to the app's
 * settings page. Shared helpers read the newest alert dialog, click its buttons and check that
 * exactly one UnityPlayerActivity was started. The activity keeps a static flag, s_SentToSettings,
 * that can outlive a single test in the same process, so freshLaunch clears it before each test.
 * Dialog checks rely on ShadowAlertDialog.reset, so an assertion sees only a dialog shown after
 * the reset.
 */
package com.TalveNex.PermissionsLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest
{
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Before
    public void freshLaunch() throws Exception
    {
        // The field is found by name through reflection, so renaming it makes every test fail here
        // with NoSuchFieldException.
        java.lang.reflect.Field sentToSettings = PermissionsActivity.class.getDeclaredField("s_SentToSettings");
        sentToSettings.setAccessible(true);
        sentToSettings.setBoolean(null, false);
    }

    private static void grantStorage()
    {
        // The grant is made on the application shadow, so the activity's permission check reports
        // it from then on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static AlertDialog dialog()
    {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog)
    {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // AlertDialog delivers a button click to its listener through a message on the main
        // looper. Idling lets the listener run before the test inspects the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertGameStarted(Activity activity)
    {
        // The first started activity must be the game, and a second call must find nothing, so the
        // game was started exactly once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void deny(Activity activity, int requestCode, String[] permissions, int[] results)
    {
        // Clears the newest dialog first. A dialog read after the call was therefore shown in
        // answer to this result, and dialog() gives null if none was shown.
        ShadowAlertDialog.reset();
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Test
    public void launchWithStorageGrantedStartsTheGame()
    {
        grantStorage();
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        assertGameStarted(activity);
        assertNull(dialog());
    }

    @Test
    public void rationaleThenOkRequestsStorageAndGrantStartsTheGame()
    {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        AlertDialog rationale = dialog();
        assertEquals(activity.getString(R.string.PERM_REQ), shadowOf(rationale).getTitle().toString());
        assertEquals(activity.getString(R.string.PERM_RATIONALE, "Returner 77"), message(rationale));
        assertEquals(activity.getString(R.string.QUIT), rationale.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        click(rationale, DialogInterface.BUTTON_POSITIVE);
        // Request code 1 is the one the denial tests below pass back as the storage request.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The system's request screen pauses the launcher; the grant arrives before it resumes.
        shadowOf(activity).clearNextStartedActivities();
        controller.pause();
        grantStorage();
        activity.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Started activities were cleared before the pause, so the single start asserted next
        // happened between the grant and the resume.
        controller.resume();
        assertGameStarted(activity);
    }

    @Test
    public void denialAsksAgainWhileAllowedElseOffersSettings()
    {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        String rationale = activity.getString(R.string.PERM_RATIONALE, "Returner 77");
        String neverAsk = activity.getString(R.string.PERM_NEVERASK, "Returner 77");
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // With the rationale flag true, a denial brings back the rationale dialog, so the user can
        // be asked again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        deny(activity, 1, new String[] {STORAGE}, denied);
        assertEquals(rationale, message(dialog()));

        // With the flag false, as after a never-ask-again denial, the activity offers the settings
        // page instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        deny(activity, 1, new String[] {STORAGE}, denied);
        assertEquals(neverAsk, message(dialog()));
        assertEquals(activity.getString(R.string.OPEN_SETTINGS), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // An unknown request code with a granted entry, while storage is still not granted, gives
        // the never-ask dialog again.
        deny(activity, 2, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(neverAsk, message(dialog()));

        // Empty arrays, which Android sends when a request is cancelled, also give the never-ask
        // dialog.
        deny(activity, 1, new String[0], new int[0]);
        assertEquals(neverAsk, message(dialog()));
        // None of these results starts the game.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openSettingsAndComeBack()
    {
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class).setup();
        PermissionsActivity activity = controller.get();
        deny(activity, 1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        click(dialog(), DialogInterface.BUTTON_POSITIVE);

        // Opening settings launches the system's details page for this app's package, as a new
        // task.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.TalveNex.Returner77", settings.getData().toString());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Back without the grant: the denial dialog once, not again on the next resume.
        ShadowAlertDialog.reset();
        // Pausing and resuming stands in for leaving to the settings page and coming back.
        controller.pause().resume();
        AlertDialog again = dialog();
        assertEquals(activity.getString(R.string.PERM_NEVERASK, "Returner 77"), message(again));
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull(dialog());

        // Back with the grant: the game starts.
        click(again, DialogInterface.BUTTON_POSITIVE);
        // Clicking the kept dialog's button goes to settings once more. That settings intent is
        // taken off the queue here, so assertGameStarted sees only the game.
        shadowOf(activity).getNextStartedActivity();
        grantStorage();
        // Returning with storage granted starts the game on resume.
        controller.pause().resume();
        assertGameStarted(activity);
    }
}
