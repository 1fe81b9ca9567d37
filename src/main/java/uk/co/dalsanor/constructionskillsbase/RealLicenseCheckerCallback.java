/*
 * Reacts to a license-check result for the splash screen. An allowed result lets startup continue
 * through proceed, a refusal shows an unlicensed-dialog fragment, and an error shows a toast with
 * its code. Both UI paths first check that the weakly held splash activity still exists, is not
 * finishing, and on API 17 and later is not destroyed.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import uk.co.dalsanor.unlicenseddialog.UnlicensedDialogFragment;

public class RealLicenseCheckerCallback extends BaseLicenseCheckerCallback {

    public RealLicenseCheckerCallback(SplashActivity splashActivity) {
        super(splashActivity);
    }

    @Override
    public void allow(int reason) {
        proceed();
    }

    @Override
    public void dontAllow(int reason) {
        displayDialog();
    }

    public final void displayDialog() {
        SplashActivity activity = mWr_splashActivityBase.get();
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        UnlicensedDialogFragment f = new UnlicensedDialogFragment();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(f, "no license");
        // Allows state loss because the callback can arrive after the activity has saved its
        // state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void applicationError(int errorCode) {
        Activity activity = (SplashActivity) mWr_splashActivityBase.get();
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())
            return;
        String result = String.format("Problem checking license. Error %d", errorCode);
        Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
    }
}
