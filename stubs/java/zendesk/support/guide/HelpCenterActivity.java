/*
 * Stand-in for the Zendesk Support SDK: the Help Center (FAQ) screen. The articles live on the
 * Zendesk server, which is not contacted, so this plain screen names the article sections asked
 * for and, when the contact us button is visible, opens the request form with the given settings.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import zendesk.support.request.RequestUiConfig;

public class HelpCenterActivity extends Activity {

    static final String EXTRA_SECTION_IDS = "zendesk.support.guide.SECTION_IDS";
    static final String EXTRA_CONTACT_US_VISIBLE = "zendesk.support.guide.CONTACT_US_VISIBLE";
    static final String EXTRA_REQUEST_FORM = "zendesk.support.guide.REQUEST_FORM";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Help Center articles, sections " + Arrays.toString(getIntent().getLongArrayExtra(EXTRA_SECTION_IDS)));
        layout.addView(text);
        if (getIntent().getBooleanExtra(EXTRA_CONTACT_US_VISIBLE, true)) {
            Button contactUs = new Button(this);
            contactUs.setText("Contact us");
            contactUs.setOnClickListener(v -> startActivity((Intent) getIntent().getParcelableExtra(EXTRA_REQUEST_FORM)));
            layout.addView(contactUs);
        }
        setContentView(layout);
    }

    public static class Builder {

        private boolean contactUsButtonVisible = true;
        private long[] sectionIds = new long[0];

        public Builder withContactUsButtonVisible(boolean contactUsButtonVisible) {
            this.contactUsButtonVisible = contactUsButtonVisible;
            return this;
        }

        public Builder withArticlesForSectionIds(long... sectionIds) {
            this.sectionIds = sectionIds;
            return this;
        }

        /**
         * Only one request form setting is taken, and it must not be null because its intent is
         * built at once; the SDK's show accepts any number of UiConfig settings.
         */
        public void show(Context context, RequestUiConfig requestConfig) {
            context.startActivity(new Intent(context, HelpCenterActivity.class)
                    .putExtra(EXTRA_SECTION_IDS, sectionIds)
                    .putExtra(EXTRA_CONTACT_US_VISIBLE, contactUsButtonVisible)
                    .putExtra(EXTRA_REQUEST_FORM, requestConfig.intent(context)));
        }
    }
}
