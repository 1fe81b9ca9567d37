package uk.co.dalsanor.constructionskillsbase

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R
import uk.co.dalsanor.allforshare.ShareHelper

fun shareAppWithResults(activity: FragmentActivity, message: String) {
    val url = activity.getString(R.string.share_link)
    val shareAppName = activity.getString(R.string.share_app_name)
    shareApp(
        activity,
        "$message in the $shareAppName app. $url"
    )
}

fun shareApp(activity: FragmentActivity) {
    val url = activity.getString(R.string.share_link)
    val shareAppName = activity.getString(R.string.share_app_name)
    shareApp(
        activity,
        "Check out the $shareAppName app. $url"
    )
}

fun shareApp(activity: FragmentActivity, message: String) {
    ShareHelper.startShare(message, activity, intentSender(activity))
}

/**
 * Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent, so ShareReceiver hears
 * the chosen target for every share. It is mutable so the chooser can add the chosen target;
 * Android 12 and later refuse a PendingIntent that does not say which it is.
 */
fun intentSender(activity: FragmentActivity): IntentSender {
    val receiverIntent =
        Intent(activity.applicationContext, ShareReceiver::class.java)
    val pendingIntent =
        PendingIntent.getBroadcast(
            activity.applicationContext,
            0,
            receiverIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    return pendingIntent.intentSender
}

/**
 * Logs the chosen package under key "share"; the context's application must be App.
 */
fun shareAppOk(context: Context, appSharedViaName: String) {
    val bundle = Bundle()
    bundle.putString("share", appSharedViaName)
    (context.applicationContext as App).telemetryManager.logEvent(
        "share_app",
        bundle
    )
}
