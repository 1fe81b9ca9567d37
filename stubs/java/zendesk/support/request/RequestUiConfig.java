/*
 * Stand-in for the Zendesk Support SDK: settings for the request form (the tags a new request
 * carries).
 */
package zendesk.support.request;

import android.content.Context;
import android.content.Intent;

public class RequestUiConfig {

    private final String[] tags;

    RequestUiConfig(String[] tags) {
        this.tags = tags;
    }

    /**
     * An intent that opens the request form with these settings.
     */
    public Intent intent(Context context) {
        return new Intent(context, RequestActivity.class).putExtra(RequestActivity.EXTRA_TAGS, tags);
    }

    public static class Builder {

        private String[] tags = new String[0];

        public Builder withTags(String... tags) {
            this.tags = tags;
            return this;
        }

        public RequestUiConfig config() {
            return new RequestUiConfig(tags);
        }

        public Intent intent(Context context) {
            return config().intent(context);
        }
    }
}
