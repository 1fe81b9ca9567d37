/*
 * Builds and shows an alert dialog with a title, a help message and one close button that
 * dismisses it. The overload taking a help string resource resolves it and delegates to the
 * CharSequence overload.
 */
package uk.co.dalsanor.imagitechlibrary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class HelpDialogUtils {

    private HelpDialogUtils() {}

    public static void show(Context context, int stringResTitle, int stringResHelp, int stringResClose) {
        show(context, stringResTitle, context.getString(stringResHelp), stringResClose, false);
    }

    /**
     * stringHelp goes straight to setMessage as a CharSequence, so styled text keeps its spans.
     */
    public static void show(Context context, int stringResTitle, CharSequence stringHelp, int stringResClose, boolean withImages) {
        AlertDialog dialog =
                new AlertDialog.Builder(context)
                        .setTitle(context.getString(stringResTitle))
                        .setMessage(stringHelp)
                        .setNegativeButton(stringResClose, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();

        // The dialog is passed through DialogUtils.init after create, and the object that call
        // returns is the one shown.
        DialogUtils.init(dialog).show();
    }
}
