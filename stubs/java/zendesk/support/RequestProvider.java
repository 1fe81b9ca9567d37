/*
 * Stand-in for the Zendesk Support SDK: the request provider of the in-memory support service.
 * It keeps the requests sent from the request form and answers from them. Every call answers its
 * callback at once, on the calling thread.
 */
package zendesk.support;

import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class RequestProvider {

    private final List<Request> requests = new ArrayList<>();

    public void createRequest(Request request, ZendeskCallback<Request> callback) {
        synchronized (requests) {
            requests.add(request);
        }
        callback.onSuccess(request);
    }

    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        List<Request> copy;
        synchronized (requests) {
            copy = new ArrayList<>(requests);
        }
        callback.onSuccess(copy);
    }

    /**
     * An update is a reply from the support desk that the requester has not read. This stand-in
     * has no desk to reply, so each kept request holds only the requester's own message and none
     * of them counts as updated.
     */
    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        callback.onSuccess(new RequestUpdates(0));
    }
}
