package com.TalveNex.PermissionsLauncher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Launcher activity that gates UnityPlayerActivity behind the permissions in m_Permissions. The
 * game starts only once every one of them is granted.
 */
public class PermissionsActivity extends Activity
{
    private static String s_GameNameManifestTag = "launcher.gameName";
    /**
     * Set just before opening app settings, so onResume can tell a return from settings apart from
     * other resumes. It is static, so it outlives recreation of this activity within the process.
     */
    private static boolean s_SentToSettings     = false;

    /**
     * Matched in onRequestPermissionsResult. Any other request code takes the denial path.
     */
    private int                     STORAGE_PERMISSION_CODE = 1;
    private String[]                m_Permissions           = {Manifest.permission.READ_EXTERNAL_STORAGE};
    private String                  m_GameName;

    /**
     * Mainline
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // We do not care here about the layout
        LinearLayout contentLayout = new LinearLayout(this);
        setContentView(contentLayout);

        // Load the game name
        m_GameName = getMetadata(this, s_GameNameManifestTag);

        // Launch flow
        executePermissionsFlow();
    }

    /**
     * Executes the permission flow
     * CASE 1: Have all permissions, we launch
     * CASE 2: Need permissions, ask
     */
    private void executePermissionsFlow()
    {
        if(arePermissionsGranted(m_Permissions))
        {
            // Start main stuff
            launchGame();
        }
        else
        {
            // Show permissions rationale
            showPermissionsRationale();
        }
    }

    /**
     * Launches the main game
     */
    private void launchGame()
    {
        // Continue launcher
        Intent i = new Intent(PermissionsActivity.this, UnityPlayerActivity.class);
        startActivity(i);
    }

    /**
     * Returns a boolean indicating if the permissions are granted
     */
    private boolean arePermissionsGranted(String[] sPermissions)
    {
        int nGranted = PackageManager.PERMISSION_GRANTED;

        // An empty array counts as all granted.
        for(int i = 0; i < sPermissions.length; i++)
        {
            // Check each permission
            if(ContextCompat.checkSelfPermission(this, sPermissions[i]) != nGranted)
                return false;
        }

        return true;
    }

    /**
     * Shows the dialog explaining why the permissions are needed
     */
    private void showPermissionsRationale()
    {
        // The dialog is not cancelable, so the user must choose to request again or quit.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.PERM_REQ))
                .setMessage(getString(R.string.PERM_RATIONALE, m_GameName))
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(m_Permissions);
                    }
                })
                .setNegativeButton(getString(R.string.QUIT), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Quit();
                    }
                })
                .create().show();
    }

    /**
     * This gets hit to handle the settings menu
     * USED FOR WHEN THINGS GET SET IN THE SETTINGS MENU
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Acts only on return from the settings screen, so a grant made there launches the game
        // here; onCreate and the request result launch it otherwise.
        if(s_SentToSettings && arePermissionsGranted(m_Permissions))
        {
            s_SentToSettings = false;

            // Start main stuff
            launchGame();
        }
        else if(s_SentToSettings)
        {
            // Cleared before the dialog is shown, so a later resume does not repeat it.
            s_SentToSettings = false;

            onPermissionsDenied(m_Permissions);
        }
    }

    /**
     * Requests the permissions
     */
    private void requestPermissions(String[] sPermissions)
    {
        ActivityCompat.requestPermissions(PermissionsActivity.this, sPermissions, STORAGE_PERMISSION_CODE);
    }


    /**
     * Handles if we should show a rationale, if we've tried too much, etc
     */
    private void onPermissionsDenied(String[] sPermissions)
    {
        // Only the first permission decides. This is false after the user chose never to be asked
        // again, which leaves the settings screen as the only way forward.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, m_Permissions[0]))
        {
             showPermissionsRationale();
        }
        else
        {
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(getString(R.string.PERM_REQ))
                    .setMessage(getString(R.string.PERM_NEVERASK, m_GameName))
                    .setPositiveButton(getString(R.string.OPEN_SETTINGS), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            s_SentToSettings = true;

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Points the settings screen at this app's own details page.
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);

                            dialog.dismiss();
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.QUIT), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Quit();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Called when permissions are granted
     */
    private void onPermissionsGranted()
    {
        launchGame();
    }

    /**
     * Quit the application
     */
    private void Quit()
    {
        // Sends the task to the back, then ends the process.
        moveTaskToBack(true);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Permissions callback result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if(requestCode == STORAGE_PERMISSION_CODE)
        {
            // If we have an array of results, we check the first element, with a 0 saying it's a GRANT
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                onPermissionsGranted();
            else
                onPermissionsDenied(permissions);
        }
        else    // Not our custom code, invalid permission request
        {
            onPermissionsDenied(permissions);
        }
    }

    /**
     * Used to pull metadata from manifest
     */
    public static String getMetadata(Context context, String name)
    {
        try
        {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA );

            if (ai.metaData != null)
                return ai.metaData.getString(name);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Fall through and return null
        }

        return null;
    }
}
