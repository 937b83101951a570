// Stand-in for the Play licensing library's obfuscator: the refusing LicenseChecker stores nothing,
// so there is nothing to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator
{
    /**
     * The arguments are ignored, whereas the library's constructor builds its cipher from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}
