/*
 * Stand-in for Google Play Licensing (LVL): the licence checker. It stands in for the Play
 * licence server, which here ALWAYS refuses: every check ends in
 * callback.dontAllow(Policy.NOT_LICENSED). No key is parsed, no string is decoded and nothing can
 * ever allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    /**
     * Answers arrive on the main thread, as the real checker's do; the project calls checkAccess
     * from a background task and its callback adds a dialog fragment.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The policy and the key are not used: there is no server response to verify or keep.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /**
     * Drops an answer not yet delivered.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
