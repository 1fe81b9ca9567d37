/*
 * Opens the system share sheet for a plain-text message, titled "Share your score", from the given
 * activity.
 */
package uk.co.dalsanor.allforshare

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Build

object ShareHelper {
    @JvmStatic
    fun startShare(message: String, activity: Activity, sender: IntentSender?) {
        val shareIntent =
            Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_TEXT, message)
                type = "text/plain"
            }
        // The chooser overload that reports the picked target to an IntentSender exists only from
        // API 22, so older devices or a null sender get a chooser with no callback.
        val startIntent = if (sender != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent.createChooser(shareIntent, "Share your score", sender)
        } else {
            Intent.createChooser(shareIntent, "Share your score")
        }
        activity.startActivity(startIntent)
    }
}
