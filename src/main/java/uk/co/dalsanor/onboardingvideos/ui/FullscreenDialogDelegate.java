/*
 * Turns a dialog fragment into a frameless dialog whose window fills the screen with a solid
 * colour. applyFullscreenStyle belongs in onCreate, before the dialog exists, and
 * setupFullscreenDialog goes on the Dialog once it is created.
 */
package uk.co.dalsanor.onboardingvideos.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Delegate that handles setting up a "fullscreen"
 * dialog fragment
 */

public class FullscreenDialogDelegate {

    public final int styleRes;
    public final int fillColourRes;


    public FullscreenDialogDelegate(@StyleRes int styleRes, int fillColourRes) {
        this.styleRes = styleRes;
        this.fillColourRes = fillColourRes;
    }


    public void applyFullscreenStyle(DialogFragment dialogFragment) {
        dialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, styleRes);
    }


    public void setupFullscreenDialog(DialogFragment dialogFragment, Dialog dialog) {
        // Removes all the "dialog" feel from the real dialog frame
        final Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // fillColourRes is a colour resource, resolved against the fragment's context.
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(dialogFragment.getContext(), fillColourRes)));
    }
}
