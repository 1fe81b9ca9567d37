/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra. onCreate prepares
 * the view through setWebView, which applies the JavaScript settings and installs MyWebViewClient,
 * and then setUrl stores and loads the page. MyWebViewClient hands mailto links to an email app
 * and loads citb.co.uk links in place. It loads every link in place if the user has allowed that,
 * and otherwise shows ExternalLinkDialogFragment. Back first moves through the WebView's history,
 * and open action modes are tracked so that onPause can close them.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.annotation.SuppressLint;
import android.net.MailTo;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import de.cketti.mailto.EmailIntentBuilder;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils;

public class CITBWebActivity extends AppCompatActivity
{
	public WebView mWebView;
	public final boolean mShowHomeAsUp = true;
	/**
	 * This is the WebView that loadUrl and onBackPressed use. It is null until setWebView assigns
	 * it, and while it is null loadUrl only logs an error.
	 */
	public WebView webView = null;
	public boolean mJavascript = true;
	public String mUrl = null;
	public androidx.appcompat.view.ActionMode mSupportActionMode;
	public ActionMode mPlatformActionMode;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		getSupportActionBar().setDisplayHomeAsUpEnabled(mShowHomeAsUp);

		// Must be set before setWebView, because that method applies the settings and installs the
		// link-handling client only when this flag is true.
		mJavascript = true;
		mWebView = findViewById(R.id.webView);
		// Called before the extras are read, so mUrl is still null here and setWebView logs a
		// warning instead of loading.
		setWebView(mWebView);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String page = extras.getString("url");
			if (page != null)
			{
				setUrl(page);
				loadUrl();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_web, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;

			case R.id.menu_help:

				HelpDialogUtils.show(this, R.string.help_title, R.string.help_web, R.string.close_button );
				TelemetryHelperKt.logHelpEvent(this, "document");
				return true;
		}

		return false;
	}


	@Override
	public void onBackPressed()
	{
		// Walks back through the page history first; only when there is no history does Back close
		// the activity.
		if (webView.canGoBack())
		{
			// we can go back
			webView.goBack();
		} else
		{
			// if we can't go back the user expects the back button to exit
			super.onBackPressed();
		}
	}


	public void setUrl(String url)
	{
		mUrl = url;
		loadUrl();
	}


	public void loadUrl()
	{
		if (webView != null)
		{
			webView.loadUrl(mUrl);
		} else
		{
			Timber.e("Cannot load url. Web view is not referenced.");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView(WebView webView)
	{
		this.webView = webView;
		if (mJavascript)
		{
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(mJavascript);
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
			webSettings.setUseWideViewPort(true);
			webView.setWebViewClient(new MyWebViewClient());
		}
		if (mUrl != null)
		{
			loadUrl();
		} else
		{
			Timber.w("Cannot load url on setWebView(). URL not defined.");
		}
	}

	@Override
	public void onSupportActionModeStarted(androidx.appcompat.view.ActionMode mode)
	{
		super.onSupportActionModeStarted(mode);
		mSupportActionMode = mode;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		endActionModes();
	}

	public final void endActionModes()
	{
		// Finishes any action mode still open when the activity pauses; the finished callbacks
		// below clear these references, so a later pause sees null.
		if (mSupportActionMode != null)
		{
			mSupportActionMode.finish();
		}
		if (mPlatformActionMode != null)
		{
			mPlatformActionMode.finish();
		}
	}

	@Override
	public void onSupportActionModeFinished(androidx.appcompat.view.ActionMode mode)
	{
		super.onSupportActionModeFinished(mode);
		mSupportActionMode = null;
	}

	@Override
	public void onActionModeStarted(ActionMode mode)
	{
		super.onActionModeStarted(mode);
		mPlatformActionMode = mode;
	}

	@Override
	public void onActionModeFinished(ActionMode mode)
	{
		super.onActionModeFinished(mode);
		mPlatformActionMode = null;
	}

	/*
	 * Launch the email client when a mailto link is clicked.
	 */
	public class MyWebViewClient extends WebViewClient
	{
		private MyWebViewClient()
		{
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			if (MailTo.isMailTo(url))
			{
				MailTo parsedMailTo = MailTo.parse(url);
				String subject = parsedMailTo.getSubject();
				String receipient = parsedMailTo.getTo();

				// Only the subject and recipient taken from the mailto link are passed to the
				// email builder.
				EmailIntentBuilder mailBuilder = EmailIntentBuilder.from(CITBWebActivity.this);
				if (subject != null)
				{
					mailBuilder.subject(subject);
				}
				if (receipient != null)
				{
					mailBuilder.to(receipient);
				}
				mailBuilder.start();
				// Returning true stops the WebView from trying to load the mailto URL itself.
				return true;
			}

			// Matches any URL whose text contains "citb.co.uk", or every URL once the always-allow
			// preference is set; the default client then lets the WebView load it.
			if(url.contains("citb.co.uk") || CITBPreferenceUtils.getAlwaysAllowExternalLink(view.getContext()))
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
			else
			{
				ExternalLinkDialogFragment
						.newInstance(url)
						.show(getSupportFragmentManager(), "external_link");
				// Returning true cancels the navigation, so the current page stays shown while the
				// dialog, given the URL, is displayed.
				return true;
			}
		}
	}

}
