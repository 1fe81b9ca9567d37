package uk.co.dalsanor.constructionskillsbase;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Settings that may differ between build types. Every build type uses the real licence check.
 */
public class BuildTypeConfig {

    public static LicenseCheckerCallback getLicenceChecker(SplashActivity activity) {
        return new RealLicenseCheckerCallback(activity);
    }
}
