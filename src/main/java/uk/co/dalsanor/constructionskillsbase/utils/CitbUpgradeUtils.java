/*
 * Builds custom-layout alert dialogs that tell the user the app is out of date, in a soft and a
 * hard variant that differ only in the layout resource they inflate. The buttons live in the
 * inflated view rather than being set on the builder, so each click handler forwards to a
 * DialogInterface listener with the dialog and the matching button constant. The positive button
 * opens a link read from a string resource with ACTION_VIEW, and the negative button dismisses the
 * dialog.
 */
package uk.co.dalsanor.constructionskillsbase.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.imagitechlibrary.util.DialogUtils;

public class CitbUpgradeUtils {

	/**
	 * A null title or message leaves whatever text the layout itself defines in place.
	 */
	public static AlertDialog createOutOfDateSoftDialog(final Context context, final int resLink, String title, String message) {
		final DialogInterface.OnClickListener onDismissClicked = new DialogDismissOnClickListener();
		final DialogInterface.OnClickListener onSendToMarketClicked = new DialogSendToMarketOnClickListener(resLink,context);
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_out_of_date_soft, null, false);
		if (null != title) {
			TextView tvTitle = ((TextView)dialogView.findViewById(R.id.dialog_styled_title));
			tvTitle.setText(title);
		}
		if (null != message) {
			TextView tvMessage = ((TextView)dialogView.findViewById(R.id.dialog_styled_message));
			tvMessage.setText(message);
		}

		AlertDialog alertDialog =
				new AlertDialog.Builder(context)
						.setView(dialogView).create();

		// The click lambdas capture alertDialog, so the dialog has to be created before they are
		// attached.
		dialogView.findViewById(R.id.button_positive).setOnClickListener(view -> onSendToMarketClicked.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE));
		dialogView.findViewById(R.id.button_negative).setOnClickListener(view -> onDismissClicked.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE));

		DialogUtils.init(alertDialog);
		return alertDialog;
	}

	/**
	 * Same steps as the soft dialog, only the hard layout is inflated; its negative button still
	 * dismisses.
	 */
	public static AlertDialog createOutOfDateHardDialog(final Context context, final int resLink, String title, String message) {
		final DialogInterface.OnClickListener onDismissClicked = new DialogDismissOnClickListener();
		final DialogInterface.OnClickListener onSendToMarketClicked = new DialogSendToMarketOnClickListener(resLink,context);
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.fragment_dialog_out_of_date_hard, null, false);
		if (null != title) {
			TextView tvTitle = ((TextView)dialogView.findViewById(R.id.dialog_styled_title));
			tvTitle.setText(title);
		}
		if (null != message) {
			TextView tvMessage = ((TextView)dialogView.findViewById(R.id.dialog_styled_message));
			tvMessage.setText(message);
		}

		AlertDialog alertDialog =
				new AlertDialog.Builder(context)
						.setView(dialogView).create();

		dialogView.findViewById(R.id.button_positive).setOnClickListener(view -> onSendToMarketClicked.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE));
		dialogView.findViewById(R.id.button_negative).setOnClickListener(view -> onDismissClicked.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE));

		DialogUtils.init(alertDialog);
		return alertDialog;
	}

	/**
	 * Dismisses whichever dialog it is given and ignores the button index.
	 */
	public static final class DialogDismissOnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Keeps the context so the link resource is resolved at click time and the viewer activity is
	 * started from it.
	 */
	public static class DialogSendToMarketOnClickListener implements DialogInterface.OnClickListener {

		public final int resLink;
		public final Context context;

		public DialogSendToMarketOnClickListener(int resLink, Context context) {
			this.resLink = resLink;
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The string resource must hold a URI that some installed app can view. The dialog is
			// left open after launching.
			final Intent sendToMarketIntent = new Intent(Intent.ACTION_VIEW).
					setData(Uri.parse(context.getString(resLink)));
			context.startActivity(sendToMarketIntent);
		}
	}

}
