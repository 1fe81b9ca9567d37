/*
 * Stand-in for ExoPlayer 2 (upstream): a source of media data. The stand-in player only opens a
 * source to learn whether it can be played and closes it again; nothing is read or decoded, so the
 * source is named by its Uri and has no read method.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /**
     * Opens the source; fails with an IOException when it cannot be opened.
     *
     * @return the length in bytes, or -1 when it is not known
     */
    long open(Uri uri) throws IOException;

    void close() throws IOException;
}
