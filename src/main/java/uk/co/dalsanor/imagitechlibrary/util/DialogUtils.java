package uk.co.dalsanor.imagitechlibrary.util;

import android.app.Dialog;

public class DialogUtils {

    private DialogUtils() {}

    /**
     * Lets a tap outside close the dialog whatever the theme says; some dialogs, such as the
     * registration form's validation message, have no button to close them. Returns the same
     * dialog so show can be chained.
     */
    public static <D extends Dialog> D init(D dialog) {
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
