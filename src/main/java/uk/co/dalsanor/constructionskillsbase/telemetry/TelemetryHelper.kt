/*
 * Extension functions that turn screen, menu, settings and registration actions into telemetry
 * events. Each one returns early on null or empty input, builds a Bundle of parameters, and
 * normalises names through getFullKey or stripNonAlphaNumericUnderscoresAndMakeLowercase. It then
 * logs the event with Timber and passes it to the telemetryManager of App. The View and
 * AppCompatActivity helpers only derive text and hand off to the Context versions. Every send
 * casts applicationContext to App, so the application object must be that subclass.
 */
package uk.co.dalsanor.constructionskillsbase.telemetry

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import timber.log.Timber

import uk.co.dalsanor.constructionskillsbase.App
import uk.co.dalsanor.telemetry.api.firebase.getFullKey
import uk.co.dalsanor.telemetry.api.firebase.stripNonAlphaNumericUnderscoresAndMakeLowercase

/**
 *  Sends a navigation event through the app's telemetry manager.
 */
fun Context.logNavigationEvent(
    eventName: String?,
    source: String) {
    if (eventName.isNullOrEmpty()) return
    val params = Bundle()
    params.putString("source", source)
    // getFullKey cuts names to 40 characters, so longer names also send the whole text as a
    // parameter.
    if (eventName.length > 40) {
        params.putString("full_text", eventName)
    }
    val fullKey = getFullKey(eventName)
    Timber.d("sending %s: %s", fullKey, params)
    (applicationContext as App).telemetryManager.logEvent(fullKey, params)
}

fun Context.logSettingsChangeEventBoolean(key: String?, checked: Boolean) {
    if (key.isNullOrEmpty()) return
    // Both settings helpers send this same event name, and the stripped setting key becomes the
    // parameter name.
    val param = "settings_change"
    val params = Bundle()
    val strippedKey = stripNonAlphaNumericUnderscoresAndMakeLowercase(key)
    params.putBoolean(strippedKey, checked)
    val fullKey = getFullKey(param)
    Timber.d("sending %s: (%s, %s)", param, strippedKey, checked)
    (applicationContext as App).telemetryManager.logEvent(fullKey, params)
}

fun Context.logSettingsEventString(key: String?, option: String) {
    if (key.isNullOrEmpty()) return
    val strippedOption =
        stripNonAlphaNumericUnderscoresAndMakeLowercase(option)
    val param = "settings_change"
    val params = Bundle()
    val strippedKey = stripNonAlphaNumericUnderscoresAndMakeLowercase(key)
    params.putString(strippedKey, strippedOption)
    val fullKey = getFullKey(param)
    Timber.d("sending %s: (%s, %s)", param, strippedKey, strippedOption)
    (applicationContext as App).telemetryManager.logEvent(fullKey, params)
}


/**
 * Sends an event for displaying a help/info page.
 */
@JvmOverloads
fun Context.logHelpEvent(helpPageTitle: String?, firstTimeInfo: Boolean = false) {
    if (helpPageTitle.isNullOrEmpty()) return
    val params = Bundle()
    // firstTimeInfo only chooses the event name; the title always goes under the info_page
    // parameter.
    val param = if(firstTimeInfo) "first_time_info" else "info"
    val strippedTitle = stripNonAlphaNumericUnderscoresAndMakeLowercase(
         helpPageTitle)
    val key = "info_page"
    params.putString(key, strippedTitle)
    val fullKey = getFullKey(param)
    Timber.d("sending %s: (%s, %s)", fullKey, key, strippedTitle)
    (applicationContext as App).telemetryManager.logEvent(fullKey, params)
}


/**
 * Sends an event for displaying an AppCompatActivity which is intended to display help.
 */
fun AppCompatActivity.logHelpScreenEvent() {
    // The action bar title comes first, then the activity title; if both are null, logHelpEvent
    // returns without logging.
    val title: String? = supportActionBar?.title?.toString() ?: this.title?.toString()
    logHelpEvent(title)
}

fun Context.logRegistrationEvent(provider: String?) {
    if (provider.isNullOrEmpty()) return
    // For example, provider "Email Link" gives "registration_Email Link", which getFullKey turns
    // into "registration_email_link".
    val eventName = "registration_$provider"
    val fullKey = getFullKey(eventName)
    Timber.d("sending %s", fullKey)
    (applicationContext as App).telemetryManager.logEvent(fullKey, null)
}


/**
 * Derives the event name from the menu text
 */
fun View.logNavigationButtonEvent(activity: FragmentActivity) {
    // Only views that are TextView carry text, so any other view logs nothing; the source is
    // always "menu".
    if (this !is TextView) return
    val eventName = text?.toString() ?: return
    activity.logNavigationEvent(eventName, "menu")
}
