/*
 * Sends a one-off HTTP GET to a feedback endpoint on a background thread. The query string is
 * built from shared date, device, app and user fields, plus whatever a subclass appends.
 * doInBackground takes the first parameter, and getFullUrl joins getBaseUrl, "?" and getFullParams
 * applied to getCommonParams; OkHttp then executes the call and the response body is closed
 * unread. The context is held weakly, and once it has been collected getCommonParams yields null.
 * When consent is required and in-app tracking is off, the name and email fields are sent empty.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.util.AppUtils;

public abstract class RatingBaseTask<Params> extends AsyncTask<Params, Void, String> {
    /**
     * Held weakly so the running request does not keep a finished screen reachable.
     */
    public final WeakReference<Context> mWr_context;
    /**
     * When true, getUserName and getEmail return "" unless the application's telemetry manager
     * reports in-app tracking enabled.
     */
    public final boolean requiresConsentForSendingSensitiveData;

    public RatingBaseTask(Context context, boolean requiresConsentForSendingSensitiveData) {
        super();

        mWr_context = new WeakReference<>(context);
        this.requiresConsentForSendingSensitiveData = requiresConsentForSendingSensitiveData;
    }

    public String getCommonParams(Params params) {
        Context context = mWr_context.get();
        if(context == null)
            return null;

        String name = getUserName(context, params);
        String email = getEmail(context, params);

        // MONTH is zero-based, hence the +1 below: for the third month Calendar gives 2 and
        // month=3 is sent.
        Calendar calendar = Calendar.getInstance(Locale.US);
        return "day=" + calendar.get(Calendar.DAY_OF_MONTH) +
                "&month=" + (calendar.get(Calendar.MONTH) + 1) +
                "&year=" + calendar.get(Calendar.YEAR) +
                "&CustomerName=" + Uri.encode(name) +
                "&Email=" + Uri.encode(email) +
                "&OS=" + AppUtils.getOsName() +
                "&App=" + context.getString(R.string.app_name) +
                "&AppVer=" + AppUtils.getVersionName() +
                "&DeviceName=" + AppUtils.getDeviceName() +
                "&OSVer=" + AppUtils.getOsVersion();
    }

    public String getEmail(Context context, Params params) {
        if (requiresConsentForSendingSensitiveData) {
            // The application context is cast to App, so the app's Application class must be App.
            App app = (App) context.getApplicationContext();
            if (!app.telemetryManager.isInAppTrackingEnabled()) {
                return "";
            }
        }
        return CITBPreferenceUtils.getEmail(context);
    }

    public String getUserName(Context context, Params params) {
        if (requiresConsentForSendingSensitiveData) {
            App app = (App) context.getApplicationContext();
            if (!app.telemetryManager.isInAppTrackingEnabled()) {
                return "";
            }
        }
        String forename = CITBPreferenceUtils.getForename(context);
        String surname = CITBPreferenceUtils.getSurname(context);

        boolean hasForename = !TextUtils.isEmpty(forename);
        boolean hasSurname = !TextUtils.isEmpty(surname);

        String name;
        // Joins whichever parts are non-empty: both give forename, a space, then surname; either
        // alone is sent bare; neither gives an empty string.
        if (hasForename && hasSurname) {
            name = forename + " " + surname;
        } else if (!hasForename && hasSurname) {
            name = surname;
        } else if (!hasSurname && hasForename) {
            name = forename;
        } else {
            name = "";
        }
        return name;
    }

    @Override
    public String doInBackground(Params... paramses) {
        Params params = null;
        // With no arguments, params stays null and the subclass hooks receive null.
        if (paramses != null && paramses.length > 0) {
            params = paramses[0];
        }
        String fullUrl = getFullUrl(params);
        Request request = new Request.Builder()
                .url(fullUrl)
                .build();
        Timber.d(request.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        try {
            // Only reaching the server matters; the reply is not read, and closing the body
            // releases the connection.
            okHttpClient.newCall(request).execute().body().close();
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures are logged and swallowed, and the task still returns the URL it
            // tried.
            Timber.e(e, "Couldn't send rating");
        }
        // The result is the request URL, not anything from the server's reply.
        return fullUrl;
    }

    public String getFullUrl(Params params) {
        return getBaseUrl() + "?" + getFullParams(getCommonParams(params), params);
    }

    public abstract String getBaseUrl();

    public abstract String getFullParams(String commonParams, Params params);

}
