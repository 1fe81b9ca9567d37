package uk.co.dalsanor.constructionskillsbase;

import android.os.Build;

import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.lang.ref.WeakReference;

/**
 * Holds the splash screen weakly so a pending licence check does not keep it alive.
 */
public abstract class BaseLicenseCheckerCallback implements LicenseCheckerCallback {

    public final WeakReference<SplashActivity> mWr_splashActivityBase;

    public BaseLicenseCheckerCallback(SplashActivity splashActivity) {
        mWr_splashActivityBase = new WeakReference<>(splashActivity);
    }

    /**
     * The checker calls back on a background thread, while onLicenced touches views and starts
     * activities, so it is run on the main thread.
     */
    public final void proceed() {
        final SplashActivity activity = mWr_splashActivityBase.get();
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(activity::onLicenced);
    }
}
