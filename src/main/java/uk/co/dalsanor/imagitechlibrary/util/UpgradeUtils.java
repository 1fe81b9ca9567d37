/*
 * Builds an upgrade prompt whose positive button opens a link through an ACTION_VIEW intent and
 * whose negative button dismisses the dialog. showUpgradeDialog is createUpgradeDialog followed by
 * show. The link is held as a string resource id and resolved only when the button is tapped.
 */
package uk.co.dalsanor.imagitechlibrary.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class UpgradeUtils {


    /**
     * resUpgradeMsg is the message text itself, not a resource id, and the two button labels are
     * fixed English strings.
     */
    public static AlertDialog createUpgradeDialog(int resStdLink, Context context, String resUpgradeMsg) {
        DialogDismissOnClickListener dialogDismissOnClickListener = new DialogDismissOnClickListener();
        DialogSendToMarketOnClickListener dialogSendToMarketOnClickListener = new DialogSendToMarketOnClickListener(resStdLink, context);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(resUpgradeMsg)
                .setPositiveButton("Visit store", dialogSendToMarketOnClickListener)
                .setNegativeButton("No thanks", dialogDismissOnClickListener)
                .create();
        // The dialog is returned without being shown, so the caller decides when to call show.
        DialogUtils.init(dialog);

        return dialog;
    }

    public static void showUpgradeDialog(int resStdLink, Context context, String resUpgradeMsg) {
        AlertDialog dialog = createUpgradeDialog(resStdLink, context, resUpgradeMsg);
        dialog.show();
    }

    public static final class DialogDismissOnClickListener implements DialogInterface.OnClickListener {

        private DialogDismissOnClickListener() {}

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    public static class DialogSendToMarketOnClickListener implements DialogInterface.OnClickListener {
        public final int resLink;
        /**
         * The context is kept for as long as the listener lives and is used both to resolve the
         * link string and to start the activity.
         */
        public final Context context;

        private DialogSendToMarketOnClickListener(int resLink, Context context) {
            this.resLink = resLink;
            this.context = context;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The link string is read and parsed as a URI at click time. startActivity throws
            // ActivityNotFoundException if nothing on the device handles the URI.
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(context.getString(resLink)));
            context.startActivity(intent);
        }
    }
}
