/*
 * Stand-in for ExoPlayer 2 (upstream): makes HTTP data sources on HttpURLConnection (so the JVM's
 * proxy settings apply) with the given user agent and timeouts. A source counts as opened when the
 * server answers 2xx. Redirects are followed within one protocol only, HttpURLConnection's own
 * rule, which is what allowCrossProtocolRedirects = false asks for.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    /**
     * The listener is not told anything (no data is transferred); see the file comment for
     * allowCrossProtocolRedirects.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener,
            int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private HttpURLConnection connection;

            @Override
            public long open(Uri uri) throws IOException {
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(connectTimeoutMillis);
                connection.setReadTimeout(readTimeoutMillis);
                connection.setRequestProperty("User-Agent", userAgent);
                int responseCode = connection.getResponseCode();
                if (responseCode < 200 || responseCode > 299) {
                    close();
                    throw new IOException("Response code: " + responseCode + " for " + uri);
                }
                return connection.getContentLengthLong();
            }

            @Override
            public void close() {
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        };
    }
}
