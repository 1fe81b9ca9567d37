/*
 * Stand-in for ExoPlayer 2 (upstream): an HTTP data source and the factory type that
 * ExoMedia.HttpDataSourceFactoryProvider returns.
 */
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    abstract class BaseFactory {

        public abstract HttpDataSource createDataSource();
    }
}
