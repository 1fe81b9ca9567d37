/*
 * Stand-in for the Zendesk Support SDK: the "my tickets" screen. A plain screen listing the
 * requests kept by the in-memory support service with the support desk's replies (shown replies
 * count as read), and a button that opens the request form with the configured settings.
 */
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

import zendesk.support.Request;
import zendesk.support.Support;
import zendesk.support.request.RequestUiConfig;

public class RequestListActivity extends Activity {

    static final String EXTRA_REQUEST_FORM = "zendesk.support.requestlist.REQUEST_FORM";

    public static Builder builder() {
        return new Builder();
    }

    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("My tickets");
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        Button newRequest = new Button(this);
        newRequest.setText("New request");
        newRequest.setOnClickListener(v -> startActivity((Intent) getIntent().getParcelableExtra(EXTRA_REQUEST_FORM)));
        layout.addView(title);
        layout.addView(list);
        layout.addView(newRequest);
        setContentView(layout);
    }

    /**
     * Refreshed on each resume, so a request sent from the form shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Support.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                list.removeAllViews();
                for (Request request : requests) {
                    TextView row = new TextView(RequestListActivity.this);
                    row.setText(request.getDescription());
                    list.addView(row);
                    for (String reply : Support.INSTANCE.provider().requestProvider().readReplies(request)) {
                        TextView replyRow = new TextView(RequestListActivity.this);
                        replyRow.setText("Support: " + reply);
                        list.addView(replyRow);
                    }
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                // The in-memory service does not fail.
            }
        });
    }

    public static class Builder {

        public Intent intent(Context context, RequestUiConfig requestConfig) {
            return new Intent(context, RequestListActivity.class)
                    .putExtra(EXTRA_REQUEST_FORM, requestConfig.intent(context));
        }
    }
}
