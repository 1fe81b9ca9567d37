package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;

/**
 * The Plus variant is the one whose application id ends in ".plus".
 */
public class PlusUtils {

    public static boolean isPlus(Context context) {
        return context.getPackageName().endsWith(".plus");
    }
}
