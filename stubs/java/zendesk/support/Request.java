/*
 * Stand-in for the Zendesk Support SDK: a support request (ticket) sent from the request form,
 * kept by the in-memory support service stand-in, with the replies the support desk has given.
 */
package zendesk.support;

import java.util.ArrayList;
import java.util.List;

import zendesk.core.Identity;

public class Request {

    private final String description;
    private final List<String> tags;
    private final Identity requester;
    final List<String> replies = new ArrayList<>();
    /** True from a desk reply until the requester views the request list. */
    boolean unread;

    public Request(String description, List<String> tags, Identity requester) {
        this.description = description;
        this.tags = tags;
        this.requester = requester;
    }

    public String getDescription() {
        return description;
    }
}
