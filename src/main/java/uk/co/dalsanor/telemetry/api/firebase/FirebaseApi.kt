/*
 * Connects TelemetryApi to Firebase. Enabling or disabling turns both Analytics and Crashlytics
 * collection on or off, and logEvent passes named events to Analytics. Both toggles call maybeInit
 * first, so the default FirebaseApp exists before the SDK instances are fetched.
 */
package uk.co.dalsanor.telemetry.api.firebase

import android.app.Application
import android.os.Bundle

import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import uk.co.dalsanor.telemetry.core.TelemetryApi

class FirebaseApi : TelemetryApi {

    override fun onEnable(application: Application) {
        maybeInit(application)
        FirebaseAnalytics.getInstance(application).setAnalyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    override fun onDisable(application: Application) {
        maybeInit(application)
        FirebaseAnalytics.getInstance(application).setAnalyticsCollectionEnabled(false)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
    }

    override fun logEvent(application: Application, name: String?, data: Bundle?) {
        // A null name drops the event, while a null Bundle is still passed on.
        name?.let {
            FirebaseAnalytics.getInstance(application).logEvent(name, data)
        }
    }

    fun maybeInit(application: Application) {
        // If the default app is not yet initialised, getInstance throws IllegalStateException, and
        // the catch initialises it.
        try {
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            FirebaseApp.initializeApp(application)
        }

    }
}
