/*
 * Stand-in for Google Play Licensing (LVL): the obfuscator SplashActivity builds for its policy.
 * The stand-in policy keeps no licence responses, so the salt, package name and device id are
 * not used.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
