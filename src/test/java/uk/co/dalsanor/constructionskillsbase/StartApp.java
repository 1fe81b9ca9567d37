/*
 * Launches SplashActivity from the package's launcher intent, waits for the "no license" dialog,
 * and prints the screen's class name and the visible text of its views and of the dialog if shown.
 * It asserts nothing, so it fails only if something throws.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: launches the manifest's launcher activity through App, lets the
 * splash run and prints what the screen shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // The wait's result is ignored, so the dialog may still be missing; the null checks below
        // cover that.
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("no license") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("no license");
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog shown = dialog == null ? null : dialog.getDialog();
        if (shown != null) {
            System.out.println("Dialog:");
            print(shown.getWindow().getDecorView());
        }
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with all its children, and
     * only TextViews with non-empty text are printed, indented two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
