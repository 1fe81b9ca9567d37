/*
 * Stand-in for ExoMedia 4: the process-wide settings. Only the provider of HTTP data source
 * factories is kept; the stand-in AudioPlayer (and so VideoView) opens http(s) sources with it.
 */
package com.devbrackets.android.exomedia;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class ExoMedia {

    static HttpDataSourceFactoryProvider httpDataSourceFactoryProvider;

    public static void setHttpDataSourceFactoryProvider(HttpDataSourceFactoryProvider provider) {
        httpDataSourceFactoryProvider = provider;
    }

    public interface HttpDataSourceFactoryProvider {

        HttpDataSource.BaseFactory provide(String userAgent, TransferListener<? super DataSource> listener);
    }
}
