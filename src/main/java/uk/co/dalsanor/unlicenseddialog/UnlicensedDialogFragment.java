/*
 * Builds a one-button alert from string resources inside an AppCompat dialog fragment, so the
 * fragment manager keeps and restores the dialog.
 */
package uk.co.dalsanor.unlicenseddialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/**
 * Tells the user this copy is not licensed. It cannot be cancelled; its button closes the screen
 * that showed it.
 */
public class UnlicensedDialogFragment extends AppCompatDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on the fragment, which applies it to the dialog it creates, so back presses and taps
        // outside do not dismiss it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.unlicensed_dialog_title)
                .setMessage(R.string.unlicensed_dialog_message)
                .setPositiveButton(R.string.unlicensed_dialog_button, (dialog, which) -> {
                    // The fragment may be detached by the time the click arrives; getActivity then
                    // returns null and nothing is finished.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                })
                .create();
    }
}
