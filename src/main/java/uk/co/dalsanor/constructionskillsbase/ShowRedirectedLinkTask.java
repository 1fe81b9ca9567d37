/*
 * Fetches the page at the first argument on a background thread and extracts its meta-refresh
 * link. If no link is found or the fetch fails, the second argument is used as a fallback when one
 * is given. On the main thread the link opens with ACTION_VIEW; an empty or null link shows a
 * toast instead.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.util.TextUtils;

public class ShowRedirectedLinkTask extends AsyncTask<String, Void, String> {
	/**
	 * A weak reference, so a running task does not keep a finished screen's Context alive.
	 */
	public final WeakReference<Context> mWr_context;
	
	public ShowRedirectedLinkTask(Context context) {
		mWr_context = new WeakReference<>(context);
	}
	
	@Override
	public String doInBackground(String... strings) {
		final OkHttpClient client = new OkHttpClient();
		final Request request = new Request.Builder().url(strings[0]).build();
		String link;
		try {
			final Response response = client.newCall(request).execute();
			// Catching NullPointerException also covers a response with no body.
			String html = response.body().string();
			link = new MetaRefreshExtractor(html).extractLink();
			if (link == null && strings.length > 1) {
				Timber.w("No redirect link found. Loading fallback: %s", strings[1]);
				link = strings[1];
			}
		} catch (NullPointerException | IOException e) {
			if(strings.length > 1) {
				Timber.w(e, "Couldn't load redirect. Loading fallback: %s", strings[1]);
				link = strings[1];
			} else {
				// With no fallback the result is null, which leads onPostExecute to show the
				// toast.
				link = null;
			}
		}
		return link;
	}
	
	@Override
	public void onPostExecute(String link) {
		super.onPostExecute(link);
		Context context = mWr_context.get();
		// If the context has already been collected, the result is dropped.
		if(context == null) {
			return;
		}
		
		if(!TextUtils.isEmpty(link)) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} else {
			Toast.makeText(context, "Can't open at this time. Try again later.", Toast.LENGTH_LONG).show();
		}
	}
}
