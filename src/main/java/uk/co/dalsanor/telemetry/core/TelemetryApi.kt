package uk.co.dalsanor.telemetry.core

import android.app.Application
import android.os.Bundle

/**
 * One analytics back end. The TelemetryManager switches it on or off with the user's consent and
 * passes it the events.
 */
interface TelemetryApi {

    fun onEnable(application: Application)

    fun onDisable(application: Application)

    fun logEvent(application: Application, name: String?, data: Bundle?)
}
