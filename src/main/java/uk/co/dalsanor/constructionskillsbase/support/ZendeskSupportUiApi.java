/*
 * Implements SupportUiApi on the Zendesk Support SDK. getSupportIntent and init both go through
 * maybeSetIdentity, which installs an identity only when none exists or the current anonymous one
 * has no email. getSupportIntent then opens either the new-request form or the request list.
 * Ticket queries wrap SDK callbacks in deferred Singles, so each subscription makes a fresh SDK
 * call; only hasTicketUpdates adds thread scheduling. Request screens reached from
 * getSupportIntent or the help centre carry the tags built by contactUsForm.
 */
package uk.co.dalsanor.constructionskillsbase.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.service.ZendeskException;

import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Request;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.request.RequestUiConfig;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskSupportUiApi implements SupportUiApi {
	/**
	 * This is a reusable cold Single: defer re-runs the SDK call for each subscriber. Success
	 * emits the updated-requests flag, and failure wraps the ErrorResponse in a ZendeskException.
	 */
	public final Single<Boolean> hasTicketUpdates = Single.defer(() -> Single.create((SingleSubscriber<? super Boolean> subscriber) -> {
		Support.INSTANCE
				.provider()
				.requestProvider()
				.getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
					@Override
					public void onSuccess(RequestUpdates requestUpdates) {
						boolean hasUpdatedRequests = requestUpdates.hasUpdatedRequests();
						Timber.d("onSuccess: hasUpdatedRequests: %s", hasUpdatedRequests);
						subscriber.onSuccess(hasUpdatedRequests);
					}

					@Override
					public void onError(ErrorResponse errorResponse) {
						Timber.e("Couldn't get Zendesk ticket updates status: %s", errorResponse);
						subscriber.onError(new ZendeskException(errorResponse));
					}
				});
	}));

	@Override
	public Intent getSupportIntent(Context context, boolean hasContactDetails, boolean hasAnyTickets) {
		maybeSetIdentity(context, hasContactDetails);

		RequestUiConfig.Builder form = contactUsForm();
		// if a user has tickets, present the ticket list so they can reply etc.
		// otherwise present a contact us request form.
		if (!hasAnyTickets) {
			return form.intent(context);
		}
		// The list screen still receives the form's config, so requests started from it carry the
		// same tags.
		return RequestListActivity.builder().intent(context, form.config());
	}

	public RequestUiConfig.Builder contactUsForm() {
		return RequestActivity.builder()
				.withTags("android", "mobile", "app:map19", "app_version:6.5.6", "model:" + Build.PRODUCT, "android_version:" + Build.VERSION.RELEASE, "tier:plus");
	}

	/**
	 * See {@link Zendesk#setIdentity(Identity)}. Sets an identity built from the stored contact details
	 * (or a blank one) when there is no identity yet or the current anonymous identity has no email.
	 */
	public void maybeSetIdentity(Context context, boolean hasContactDetails) {
		Zendesk zendesk = Zendesk.INSTANCE;
		Identity oldIdentity = zendesk.getIdentity();
		Timber.d("oldIdentity: %s", oldIdentity);
		Timber.d("hasContactDetails: %s", hasContactDetails);
		// only replace a missing identity or an anonymous one without an email
		if (oldIdentity == null || (oldIdentity instanceof AnonymousIdentity && TextUtils.isEmpty(((AnonymousIdentity) oldIdentity).getEmail()))) {

			Identity identity;
			// The flag comes from the caller, while the values below are re-read from preferences
			// here.
			if (hasContactDetails) {

				String forename = CITBPreferenceUtils.getForename(context);
				String surname = CITBPreferenceUtils.getSurname(context);
				String email = CITBPreferenceUtils.getEmail(context);

				// Joins the names: forename "Ann" with surname "Lee" gives "Ann Lee"; an empty
				// forename gives just "Lee"; an empty surname leaves "Ann".
				if (TextUtils.isEmpty(forename)) {
					forename = surname;
				} else if (!TextUtils.isEmpty(surname)) {
					forename += " " + surname;
				}

				identity = new AnonymousIdentity.Builder()
						.withNameIdentifier(forename)
						.withEmailIdentifier(email)
						.build();
				Timber.d("maybeSetIdentity: set identity with contact details");
			} else {
				identity = new AnonymousIdentity();
				Timber.d("maybeSetIdentity: setting blank identity ");
			}

			zendesk.setIdentity(identity);
		}
	}

	@Override
	public void showHelpArticles(Context context) {
		HelpCenterActivity
				.builder()
				.withContactUsButtonVisible(false)
				.withArticlesForSectionIds(360003785593L)
				.show(context, contactUsForm().config());
	}

	@Override
	public void init(Context context, boolean hasContactDetails) {
		maybeSetIdentity(context, hasContactDetails);
	}

	@Override
	public Single<Boolean> hasTicketUpdates() {
		// Subscribes on the io scheduler and delivers on the main thread; hasAnyTickets applies no
		// schedulers, so its callers must choose them.
		return hasTicketUpdates
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	public Single<Boolean> hasAnyTickets() {
		return Single.defer(() -> Single.create((SingleSubscriber<? super Boolean> subscriber) -> {
			Support.INSTANCE
					.provider()
					.requestProvider()
					.getAllRequests(new ZendeskCallback<List<Request>>() {
						@Override
						public void onSuccess(List<Request> requests) {
							// A null or empty list both count as having no tickets.
							subscriber.onSuccess((requests != null && requests.size() > 0));
						}

						@Override
						public void onError(ErrorResponse errorResponse) {
							subscriber.onError(new ZendeskException(errorResponse));
						}
					});
		}));
	}
}
