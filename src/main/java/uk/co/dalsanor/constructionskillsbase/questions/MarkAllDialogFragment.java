/*
 * Shows a confirmation dialog built from an inflated layout with a cancel button and a mark
 * button. Mark calls the listener's onMarkAllDialog_confirm and then dismisses; cancel only
 * dismisses. The listener must be set through setListener or the public field before the mark
 * button is tapped.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class MarkAllDialogFragment extends DialogFragment {

    public OnInteractionListener listener;

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with a null parent because the AlertDialog supplies the window,
        // which is why the InflateParams lint warning is suppressed.
        final View rootView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_dialog_mark_all, null, false);

        View cancelButton = rootView.findViewById(R.id.button_cancel);
        // dismissAllowingStateLoss dismisses even after the host has saved its state, where a
        // plain dismiss would throw IllegalStateException.
        cancelButton.setOnClickListener(view -> dismissAllowingStateLoss());

        View confirmButton = rootView.findViewById(R.id.button_mark);
        confirmButton.setOnClickListener(view -> {
            // The listener runs before the dialog is dismissed, so it still sees this dialog
            // attached.
            listener.onMarkAllDialog_confirm();
            dismissAllowingStateLoss();
        });

        return new AlertDialog.Builder(getContext())
                .setView(rootView)
                .create();
    }

    public void setListener(OnInteractionListener listener) {
        this.listener = listener;
    }

    public interface OnInteractionListener {
        void onMarkAllDialog_confirm();
    }
}
