/*
 * Stand-in for the Zendesk Support SDK: the core singleton. It keeps the identity it is given, in
 * memory for the life of the process; no Zendesk server is contacted.
 */
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private Identity identity;

    /**
     * Starts a fresh session: the identity is cleared until setIdentity is called. The account
     * settings name a Zendesk server, which this in-memory stand-in does not need.
     */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.identity = null;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
