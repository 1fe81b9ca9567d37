/*
 * Dialog that collects a name and email when support needs contact details. It pre-fills the two
 * name fields from preferences but leaves the email field empty. On submit it applies the same
 * rule as CustomerSupportUiHelper.hasContactDetails: at least one non-empty name plus a valid
 * email. Valid input is written to preferences, then the activity-scoped ContactUsViewModel event
 * fires and the dialog closes. Invalid input keeps the dialog open and shows a toast.
 */
package uk.co.dalsanor.constructionskillsbase.support;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.lifecycle.ViewModelProviders;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;

public class NoContactDetailsDialogFragment extends AppCompatDialogFragment {


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_dialog_no_contact_details, null, false);
		EditText forenameInput = view.findViewById(R.id.forename_input);
		EditText surnameInput = view.findViewById(R.id.surname_input);
		EditText emailInput = view.findViewById(R.id.email_input);

		forenameInput.setText(CITBPreferenceUtils.getForename(getActivity()));
		surnameInput.setText(CITBPreferenceUtils.getSurname(getActivity()));

		// Dismissing with state loss allowed avoids the exception a plain dismiss throws if the
		// activity has already saved its state.
		view.findViewById(R.id.button_cancel).setOnClickListener(v -> dismissAllowingStateLoss());

		// These buttons live in the inflated layout rather than being dialog buttons, so a failed
		// validation leaves the dialog open until it is dismissed explicitly.
		view.findViewById(R.id.button_submit).setOnClickListener(v -> {

			String forename = forenameInput.getText().toString();
			String surname = surnameInput.getText().toString();
			// Only the email is trimmed; the names are checked and stored exactly as typed.
			String email = emailInput.getText().toString().trim();

			boolean hasForename = !TextUtils.isEmpty(forename);
			boolean hasSurname = !TextUtils.isEmpty(surname);

			if ((hasForename || hasSurname) && TextUtils.isValidEmail(email)) {
				
				// set preferences
				if (hasForename) {
					// An empty name field leaves the stored value untouched rather than clearing
					// it, so one name can be updated without erasing the other.
					CITBPreferenceUtils.setForename(getActivity(), forename);
				}
				if (hasSurname) {
					CITBPreferenceUtils.setSurname(getActivity(), surname);
				}
				// Preferences are saved before the event fires, so a handler that re-reads them,
				// as hasContactDetails does, sees the new details.
				CITBPreferenceUtils.setEmail(getActivity(), email);

				// signal that the contact us screen should be shown again
				ViewModelProviders.of(getActivity())
						.get(ContactUsViewModel.class)
						.showContactUs
						.call();

				dismissAllowingStateLoss();

			} else {
				Toast.makeText(getActivity(), "Put your name and email so we can contact you", Toast.LENGTH_LONG).show();
			}


		});

		// The title and message sit above the inflated view, and no standard positive or negative
		// buttons are added.
		return new AlertDialog.Builder(getContext())
				.setTitle("No contact details")
				.setMessage("For support, please enter your contact details")
				.setView(view)
				.show();
	}
	

}
