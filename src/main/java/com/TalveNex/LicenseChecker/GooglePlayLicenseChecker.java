package com.TalveNex.LicenseChecker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings.Secure;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.unity3d.player.UnityPlayer;

/**
 * Bridges the Play licensing library to Unity. Every check ends with exactly one message to the
 * Unity receiver, either "licenseValidation 1" or "licenseValidation 0".
 */
public class GooglePlayLicenseChecker
{
    // Messaging
    private static final String UNITY_RECEIVER_NAME = "AndroidMessageReceiver";
    private static final String UNITY_RECEIVER_METHOD = "ReceiveMessage";

    // Metadata tag in the manifest
    private final String MANIFEST_KEY_TAG ="licenseKey";

    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    // Static context
    private static Context s_ApplicationContext;

    private String                                  BASE64_PUBLIC_KEY;
    private LicenseChecker                          m_Checker;
    private GooglePlayLicenseChecker.LicenseCheckerCallbackReceiver m_Receiver;

    /**
     * Entry point.
     */
    public static void createAndCheckLicense()
    {
        GooglePlayLicenseChecker gPlayChecker = new GooglePlayLicenseChecker();
        gPlayChecker.Init();

        Log.i("LICENSE", "License checker initialized in java");

        gPlayChecker.checkLicense();
    }

    /**
     * Starts the license check.
     */
    public void checkLicense()
    {
        doCheck();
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

            // Returns null when the package lookup fails, when there is no meta-data block, or
            // when the key is absent.
            if (ai.metaData != null)
                return ai.metaData.getString(name);
        } 
        catch (PackageManager.NameNotFoundException e)
        {
            // Fall through and return null
        }
        
        return null;
    }  

    /**
     * Specific method used to send back to Unity
     */
    public static void SendUnityResponse(String sResponse)
    {
        UnityPlayer.UnitySendMessage(UNITY_RECEIVER_NAME, UNITY_RECEIVER_METHOD, sResponse);
    }

    /**
     * Sets up the license checker and its callback receiver
     */
    private void Init()
    {
        // Reads UnityPlayer.currentActivity, so Init needs a running Unity activity.
        s_ApplicationContext = UnityPlayer.currentActivity.getApplicationContext();

        // Construct the LicenseCheckerCallback. The library calls this when done.
        BASE64_PUBLIC_KEY   = getMetadata(s_ApplicationContext, MANIFEST_KEY_TAG);
        
        m_Receiver = new GooglePlayLicenseChecker.LicenseCheckerCallbackReceiver(this);

        // Construct the LicenseChecker with a Policy.
        m_Checker = new LicenseChecker(
            s_ApplicationContext, new ServerManagedPolicy(s_ApplicationContext,
            new AESObfuscator(SALT, UnityPlayer.currentActivity.getPackageName(),
                Secure.getString(s_ApplicationContext.getContentResolver(), Secure.ANDROID_ID))), BASE64_PUBLIC_KEY);

        Log.i("LICENSE", "INIT SUCCESS");
    }

    /**
     * Internal cleanup
     */
    public void cleanup()
    {
        m_Checker.onDestroy();
    }

    /**
     * Invoke the license check
     */
    private void doCheck()
    {
        // Asynchronous. The result arrives later through exactly one of the receiver's three
        // callbacks.
        m_Checker.checkAccess(m_Receiver);
        Log.i("LICENSE", "SENT CHECK");
    }

    /**
     * Inner class to wrap the check result callbacks to be EASILY used
     * by Unity or anything else
     */
    private class LicenseCheckerCallbackReceiver implements LicenseCheckerCallback
    {
        private GooglePlayLicenseChecker m_Checker;
                /**
                 * These two strings are the whole protocol with Unity, so the Unity side must
                 * match them exactly.
                 */
                private final String sAllow = "licenseValidation 1", sDontAllow = "licenseValidation 0";

        public LicenseCheckerCallbackReceiver(GooglePlayLicenseChecker creator)
        {
            m_Checker = creator;
        }

        public void dispose()
        {
            m_Checker.cleanup();
        }

        @Override
        public void allow(int reason)
        {
            Log.i("LICENSE", "ALLOW");
            SendUnityResponse(sAllow);
            // Each callback releases the checker after replying, so one instance serves a single
            // check.
            dispose();
        }

        @Override
        public void dontAllow(int reason)
        {
            Log.i("LICENSE", "NO ALLOW");
            SendUnityResponse(sDontAllow);
            dispose();
        }

        @Override
        public void applicationError(int error)
        {
            Log.i("LICENSE", "ERROR IN LICENSE CHECK");
            // An application error is reported to Unity the same way as a denial, so Unity sees no
            // separate error state.
            SendUnityResponse(sDontAllow);
            dispose();
        }
    }
}
