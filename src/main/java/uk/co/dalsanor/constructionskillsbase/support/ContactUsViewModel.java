/*
 * Activity-scoped holder of a one-shot event that the contact-details dialog fires after saving
 * valid details.
 */
package uk.co.dalsanor.constructionskillsbase.support;

import androidx.lifecycle.ViewModel;

import com.example.android.architecture.blueprints.todoapp.SingleLiveEvent;

public class ContactUsViewModel extends ViewModel {

	public SingleLiveEvent<Void> showContactUs = new SingleLiveEvent<>();
	
}
