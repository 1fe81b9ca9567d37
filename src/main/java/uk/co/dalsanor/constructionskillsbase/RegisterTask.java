/*
 * Registers the user online by requesting a given URL off the main thread and treating any
 * response line containing "Success" as confirmation. With no connection it gives up at once; a
 * non-200 status, a reply without that word, or an I/O error also yields false. onPostExecute
 * stores the registered-online flag only for a true result.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import timber.log.Timber;

import uk.co.dalsanor.imagitechlibrary.ConnectivityUtils;

public class RegisterTask extends AsyncTask<String, Void, Boolean> {
    public FragmentActivity mActivity = null;

    public RegisterTask(FragmentActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public Boolean doInBackground(String... params) {
        // Checked first so an offline device returns false without opening a connection.
        if (ConnectivityUtils.isConnected(mActivity)) {
            Timber.d("Trying to register online");
            HttpURLConnection urlConnection = null;
            try {
                // Only spaces are escaped, so "a b" becomes "a%20b"; every other character must
                // already be valid in a URL.
                final String encoded_url = params[0].replaceAll(" ", "%20");
                final URL url = new URL(encoded_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                final int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    final InputStream inputStream = urlConnection.getInputStream();
                    final InputStreamReader isr = new InputStreamReader(inputStream);
                    final BufferedReader reader = new BufferedReader(isr);
                    String str;
                    // matches() must cover the whole line, so the surrounding .* lets "Success"
                    // appear anywhere in it.
                    final Pattern pattern = Pattern.compile(".*Success.*");
                    while ((str = reader.readLine()) != null) {
                        if (pattern.matcher(str).matches()) {
                            Timber.d("Registration successful!");
                            return true;
                        }
                    }
                    reader.close();
                    isr.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Timber.e(e, "Problem registering online");
            } catch (IOException e) {
                e.printStackTrace();
                Timber.e(e, "Problem registering online");
            } finally {
                if (urlConnection != null) {
                    // Runs on every path, including the early true return inside the read loop.
                    urlConnection.disconnect();
                }
            }

        } else {
            Timber.d("No connection so not registering now");
            return false;
        }

        return false;
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // Only a confirmed success is stored; a false result leaves the flag as it was.
            CITBPreferenceUtils.setRegisteredOnline(mActivity, true);
        }
    }

}
