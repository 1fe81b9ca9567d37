package uk.co.dalsanor.mathete.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AssetUtils {

    /**
     * Get image URI from the assets if possible.
     * Attempts to check for existence of file so it can correct for capital letters.
     * @param photoFilename    The image file name
     * @param c            Context
     * @return String
     */
    public static String getImageAssetUriSafely(final String photoFilename, final Context c) {
        // The file name part is resolved against the images folder of the assets.
        return "file:///android_asset/images/" + getImageAssetFilenameSafely(photoFilename, c);
    }

    /**
     * Finds a variant of the file name that exists in the image assets; falls back to the
     * trimmed file name if none does.
     */
    public static String getImageAssetFilenameSafely(final String photoFilename, final Context c) {
        // The name must be non-null; trim throws otherwise.
        String filename = photoFilename.trim();
        // The name must contain a dot: the upper-case step passes this index to substring, and -1
        // there throws.
        int index = filename.lastIndexOf(".");

        // Try the file given
        if (!mediaFileExists(filename, c)) {
            // Try lowercase
            String candidate = filename.toLowerCase(Locale.US);
            // Candidates are tried in order and the first that exists wins; e.g. "Cat.PNG" tries
            // "cat.png", then "CAT.PNG", then the name without spaces.
            if (mediaFileExists(candidate, c)) {
                filename = candidate;
            } else {
                // Try the name in upper case, keeping the extension
                candidate = filename.substring(0, index).toUpperCase(Locale.US) + filename.substring(index);
                if (!mediaFileExists(candidate, c)) {
                    // Try with spaces removed
                    candidate = filename.replaceAll(" ", "");
                    if (!mediaFileExists(candidate, c)) {
                        // When nothing matches, the trimmed name is returned as given, not the
                        // last candidate.
                        return filename;
                    }
                }
                // Reached only when the upper-case or the space-free candidate exists.
                filename = candidate;
            }
        }
        return filename;
    }

    /**
     * Check if a given media file exists in assets.
     * @param filename Filename of the media asset
     * @param context  android context
     * @return boolean; true if file exists in assets
     */
    public static boolean mediaFileExists(final String filename, final Context context) {
        // Any failure to open counts as missing, so a wrong path and an unreadable asset look the
        // same.
        boolean exists = false;
        InputStream is = null;
        try {
            is = context.getAssets().openFd("images/" + filename).createInputStream();
            exists = (is != null);
        } catch (Exception e) {
            // Do nothing - exists = false
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return exists;
    }
}
