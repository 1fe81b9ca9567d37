/*
 * Stand-in for the Zendesk Support SDK: the request form ("contact us"). A plain screen with a
 * message box and a send button; sending hands the request, with the configured tags and the
 * current identity, to the in-memory support service and closes the form.
 */
package zendesk.support.request;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Arrays;

import zendesk.core.Zendesk;
import zendesk.support.Request;
import zendesk.support.Support;

public class RequestActivity extends Activity {

    static final String EXTRA_TAGS = "zendesk.support.request.TAGS";

    public static RequestUiConfig.Builder builder() {
        return new RequestUiConfig.Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] tags = getIntent().getStringArrayExtra(EXTRA_TAGS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Contact us");
        final EditText message = new EditText(this);
        message.setHint("How can we help?");
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(v -> {
            Request request = new Request(message.getText().toString(),
                    tags == null ? null : Arrays.asList(tags), Zendesk.INSTANCE.getIdentity());
            Support.INSTANCE.provider().requestProvider().createRequest(request, new ZendeskCallback<Request>() {
                @Override
                public void onSuccess(Request result) {
                    finish();
                }

                @Override
                public void onError(ErrorResponse error) {
                    // The in-memory service does not fail.
                }
            });
        });
        layout.addView(title);
        layout.addView(message);
        layout.addView(send);
        setContentView(layout);
    }
}
