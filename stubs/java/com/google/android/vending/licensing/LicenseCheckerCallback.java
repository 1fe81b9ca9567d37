/*
 * Stand-in for Google Play Licensing (LVL): the callback the licence checker answers.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
