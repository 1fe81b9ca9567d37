/*
 * Stand-in for the Zendesk Support SDK: gives access to the providers of the support service.
 */
package zendesk.support;

public class ProviderStore {

    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
