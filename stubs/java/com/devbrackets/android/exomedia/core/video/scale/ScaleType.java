/*
 * Stand-in for ExoMedia 4: how the picture is scaled in a VideoView. The stand-in VideoView applies
 * it to its preview image, the ImageView scale type of the same name.
 */
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    CENTER_CROP
}
