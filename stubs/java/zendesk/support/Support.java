/*
 * Stand-in for the Zendesk Support SDK: the Support singleton. init starts a fresh in-memory
 * support service (no requests yet); provider() is null until then, as in the real SDK.
 */
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;

    public void init(Zendesk zendesk) {
        providerStore = new ProviderStore();
    }

    public ProviderStore provider() {
        return providerStore;
    }
}
