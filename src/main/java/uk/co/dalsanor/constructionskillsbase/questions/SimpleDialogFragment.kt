package uk.co.dalsanor.constructionskillsbase.questions

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

/**
 * Simple dialog that closes on click.
 */
class SimpleDialogFragment : DialogFragment() {
    interface OnDismissListener {
        public fun onDismiss()
    }

    private var externalListener: OnDismissListener? = null

    fun setOnDismissListener(listener: OnDismissListener) {
        externalListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires arguments and throws when created without them, so use newInstance.
        arguments!!.let { args ->
            val title = args.getString("title")
            val message = args.getString("message")

            // The OK button only dismisses. dismissAllowingStateLoss avoids an exception if state
            // is already saved.
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("OK") { _, _ ->
                    dismissAllowingStateLoss()
                }
                .setCancelable(true)
                .create()
        }
    }

    /**
     * The external listener runs after the base dismissal, whether from OK, back or an outside
     * tap, since the dialog is cancelable.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        externalListener?.onDismiss()
    }

    companion object {
        /**
         * Creates a dialog fragment whose arguments hold the title and message to display.
         * @param title The title of the alert dialog.
         * @param message The message to display.
         */
        @JvmStatic
        fun newInstance(title: String?, message: String?): SimpleDialogFragment {
            // A null title or message is stored as null.
            return SimpleDialogFragment().apply {
                val args = Bundle()

                args.putString("title", title)
                args.putString("message", message)

                arguments = args
            }
        }
    }
}
