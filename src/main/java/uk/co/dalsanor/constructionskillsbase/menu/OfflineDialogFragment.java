package uk.co.dalsanor.constructionskillsbase.menu;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/**
 * Tells the user that an internet connection is needed. Its button tells the host activity, when
 * it implements OnDialogInteractionListener, that the dialog was dismissed.
 */
public class OfflineDialogFragment extends AppCompatDialogFragment {

    public interface OnDialogInteractionListener {
        void onOfflineDialog_dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.offline_dialog_title)
                .setMessage(R.string.offline_dialog_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof OnDialogInteractionListener) {
                        ((OnDialogInteractionListener) activity).onOfflineDialog_dismiss();
                    }
                })
                .create();
    }
}
