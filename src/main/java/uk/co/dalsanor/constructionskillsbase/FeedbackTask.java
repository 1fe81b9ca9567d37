/*
 * Sends user feedback through the request handling of RatingBaseTask, aimed at a feedback endpoint
 * chosen by script. Params carries an optional name and email, which replace the base task's
 * values when non-empty, and the feedback text, which is URL-encoded and appended to the common
 * request parameters.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackTask extends RatingBaseTask<FeedbackTask.Params> {

    public final Context context;

    public String script;

    public FeedbackTask(Context context, String script, boolean requiresConsentForSendingSensitiveData) {
        super(context, requiresConsentForSendingSensitiveData);
        this.context = context;
        this.script = script;
    }

    @Override
    public String getBaseUrl() {
        return "https://www.feedback-host.example/app/Feedback/" + script;
    }

    @Override
    public String getUserName(Context context, Params params) {
        // A missing or empty name in params falls back to the base task's lookup.
        if (params != null && !TextUtils.isEmpty(params.userName)) {
            return params.userName;
        }

        return super.getUserName(context, params);
    }

    @Override
    public String getEmail(Context context, Params params) {
        if (params != null && !TextUtils.isEmpty(params.email)) {
            return params.email;
        }

        return super.getEmail(context, params);
    }

    @Override
    public String getFullParams(String commonParams, Params params) {
        // Feedback "a b&c" is appended as "&Feedback=a+b%26c".
        return commonParams + "&Feedback=" + encodeParam(params.feedback);
    }

    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Params {
        public final String userName;
        public final String email;
        public final String feedback;

        public Params(String userName, String email, String feedback) {
            this.userName = userName;
            this.email = email;
            this.feedback = feedback;
        }
    }
}
