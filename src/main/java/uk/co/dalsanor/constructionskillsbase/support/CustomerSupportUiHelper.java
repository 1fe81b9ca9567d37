/*
 * Wraps a SupportUiApi, by default the Zendesk one, and supplies it with whether the stored
 * preferences hold usable contact details. getSupportIntent reads that flag at call time, then
 * waits on the asynchronous ticket check before asking the API for an intent. init passes the same
 * flag so an identity can be set up before any support screen opens. Ticket-update queries and
 * help articles go straight through to the API.
 */
package uk.co.dalsanor.constructionskillsbase.support;

import android.content.Context;
import android.content.Intent;

import rx.Single;

import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;

/**
 * Manages the high level customer support UI, but not API calls.
 */
public class CustomerSupportUiHelper {

	public final SupportUiApi supportUiApi;

	public CustomerSupportUiHelper() {
		this(new ZendeskSupportUiApi());
	}

	public CustomerSupportUiHelper(SupportUiApi supportUiApi) {
		this.supportUiApi = supportUiApi;
	}

	public Single<Intent> getSupportIntent(Context context) {

		// This is read before the Single is subscribed, so details saved after this call but
		// before the ticket check emits are not seen.
		final boolean hasContactDetails = hasContactDetails(context);
		return hasAnyTickets()
				.map(hasTickets -> supportUiApi.getSupportIntent(context, hasContactDetails, hasTickets));
	}
	
	public void init(Context context) {
		supportUiApi.init(context, hasContactDetails(context));
	}



	public Single<Boolean> hasTicketUpdates() {
		return supportUiApi.hasTicketUpdates();
	}

	public boolean hasContactDetails(Context context) {
		
		String forename = CITBPreferenceUtils.getForename(context);
		String surname = CITBPreferenceUtils.getSurname(context);
		String email = CITBPreferenceUtils.getEmail(context);

		boolean hasForename = !TextUtils.isEmpty(forename);
		boolean hasSurname = !TextUtils.isEmpty(surname);

		// Either name is enough, but the email must pass isValidEmail; for example, a surname
		// alone plus a valid email gives true, while both names with an invalid email give false.
		return ((hasForename || hasSurname) && TextUtils.isValidEmail(email));
	}

	public Single<Boolean> hasAnyTickets() {
		return supportUiApi.hasAnyTickets();
	}

	public void showHelpArticles(Context context) {
		supportUiApi.showHelpArticles(context);
	}


}
