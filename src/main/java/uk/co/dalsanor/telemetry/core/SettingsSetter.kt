package uk.co.dalsanor.telemetry.core

/**
 * Stores the user's in-app tracking consent.
 */
abstract class SettingsSetter {

    abstract fun setInAppTrackingEnabled(inAppTrackingEnabled: Boolean)

    abstract fun isInAppTrackingEnabled(): Boolean

    abstract fun hasSetInAppTrackingConsent(): Boolean
}
