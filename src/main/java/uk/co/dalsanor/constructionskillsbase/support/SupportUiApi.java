/*
 * Abstracts the support backend for CustomerSupportUiHelper: it builds the entry intent from two
 * flags, sets up the identity, and answers ticket queries asynchronously.
 */
package uk.co.dalsanor.constructionskillsbase.support;

import android.content.Context;
import android.content.Intent;

import rx.Single;

public interface SupportUiApi {
    Intent getSupportIntent(Context context, boolean hasContactDetails, boolean hasAnyTickets);

    void init(Context context, boolean hasContactDetails);
    Single<Boolean> hasTicketUpdates();

    Single<Boolean> hasAnyTickets();

    void showHelpArticles(Context context);
}
