// Stand-in for the Play licensing library's callback interface, which no registry here serves.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    /**
     * The library's interface also defines error-code constants, and this one has none.
     */
    void applicationError(int errorCode);
}
