package uk.co.dalsanor.telemetry.core

import android.app.Application
import android.os.Bundle

/**
 * Keeps the tracking consent through the SettingsSetter and applies it to every TelemetryApi.
 * On construction the APIs are switched to the stored consent.
 */
class TelemetryManager(
    private val application: Application,
    private val settingsSetter: SettingsSetter,
    private val telemetryApis: List<TelemetryApi>
) {

    init {
        switchApis(settingsSetter.isInAppTrackingEnabled())
    }

    fun isInAppTrackingEnabled(): Boolean = settingsSetter.isInAppTrackingEnabled()

    /**
     * Stores the consent and switches every API on or off at once.
     */
    fun setInAppTrackingEnabled(inAppTrackingEnabled: Boolean) {
        settingsSetter.setInAppTrackingEnabled(inAppTrackingEnabled)
        switchApis(inAppTrackingEnabled)
    }

    /**
     * Events are sent only while the user consents to tracking.
     */
    fun logEvent(name: String?, data: Bundle?) {
        if (!isInAppTrackingEnabled()) return
        for (telemetryApi in telemetryApis) {
            telemetryApi.logEvent(application, name, data)
        }
    }

    private fun switchApis(enabled: Boolean) {
        for (telemetryApi in telemetryApis) {
            if (enabled) {
                telemetryApi.onEnable(application)
            } else {
                telemetryApi.onDisable(application)
            }
        }
    }
}
