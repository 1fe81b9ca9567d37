/*
 * Stand-in for ExoPlayer 2 (upstream): the type of a listener told about transfers. The stand-in
 * data sources read nothing, so there is nothing to tell it.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
