/*
 * Receives the broadcast sent after a target is picked in the share chooser and logs the chosen
 * app's package name through shareAppOk, ignoring a missing or empty name.
 */
package uk.co.dalsanor.constructionskillsbase

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class ShareReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        val shareApplicationLabel = intent?.extras?.getParcelable<ComponentName>(
            Intent.EXTRA_CHOSEN_COMPONENT
        )?.packageName
        if (context != null && shareApplicationLabel != null && shareApplicationLabel.isNotEmpty()) {
            shareAppOk(context, shareApplicationLabel)
        }

    }

}
