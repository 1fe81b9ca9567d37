/*
 * Stand-in for the Zendesk Support SDK: the request provider of the in-memory support service.
 * It keeps the requests sent from the request form, with the support desk's replies to them, and
 * answers from them. Every call answers its callback at once, on the calling thread.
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
     * An update is a reply from the support desk that the requester has not read: the count of
     * kept requests replied to since the request list was last viewed.
     */
    public void getUpdatesForDevice(ZendeskCallback<RequestUpdates> callback) {
        int updated = 0;
        synchronized (requests) {
            for (Request request : requests) {
                if (request.unread) {
                    updated++;
                }
            }
        }
        callback.onSuccess(new RequestUpdates(updated));
    }

    /**
     * The support desk's side of the stand-in (the app never calls it): a reply to a kept request,
     * which then counts as updated until the request list is viewed.
     */
    public void replyFromSupportDesk(Request request, String reply) {
        synchronized (requests) {
            request.replies.add(reply);
            request.unread = true;
        }
    }

    /**
     * The replies a request has had so far, for the request list: viewing them marks it read.
     */
    public List<String> readReplies(Request request) {
        synchronized (requests) {
            request.unread = false;
            return new ArrayList<>(request.replies);
        }
    }
}
