/*
 * Stand-in for the Zendesk Support SDK: how many of the kept requests have replies the requester
 * has not read.
 */
package zendesk.support;

public class RequestUpdates {

    private final int updatedRequestCount;

    public RequestUpdates(int updatedRequestCount) {
        this.updatedRequestCount = updatedRequestCount;
    }

    public boolean hasUpdatedRequests() {
        return updatedRequestCount > 0;
    }
}
