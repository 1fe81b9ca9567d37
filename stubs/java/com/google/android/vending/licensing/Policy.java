/*
 * Stand-in for Google Play Licensing (LVL): the policy type and the reason code the licence
 * checker hands to its callback. Written from the project's callers; no licence server is
 * contacted.
 */
package com.google.android.vending.licensing;

public interface Policy {

    /**
     * Reason given to {@link LicenseCheckerCallback#dontAllow(int)} when the copy is not licensed.
     */
    int NOT_LICENSED = 0x0231;
}
