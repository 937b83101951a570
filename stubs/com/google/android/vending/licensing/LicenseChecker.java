// Stand-in for the Play licensing library's LicenseChecker and the licence server behind it, which
// can't be had here. It always refuses: the answer comes later on the main looper, through dontAllow.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LicenseChecker
{
    private final Handler m_Handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
    {
    }

    public void checkAccess(final LicenseCheckerCallback callback)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(0);
            }
        });
    }

    /**
     * The library's onDestroy unbinds its service, while this one cancels any pending refusal and
     * logs.
     */
    public void onDestroy()
    {
        m_Handler.removeCallbacksAndMessages(null);
        Log.i("LicenseChecker", "onDestroy");
    }
}
