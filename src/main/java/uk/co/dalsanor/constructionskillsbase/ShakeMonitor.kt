/*
 * Detects a shake from accelerometer events by tracking how much the acceleration magnitude
 * changes between events, and calls the listener on each event where the smoothed change exceeds
 * 11 while isListening is true.
 */
package uk.co.dalsanor.constructionskillsbase

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class ShakeMonitor() : SensorEventListener {

    var mAccel: Float = 0.00f
    var mAccelCurrent: Float = SensorManager.GRAVITY_EARTH
    var mAccelLast: Float = SensorManager.GRAVITY_EARTH

    var isListening: Boolean = true
    var listener: OnShakeListener? = null

    override fun onSensorChanged(se: SensorEvent) {
        if (isListening) {
            val x: Float = se.values[0]
            val y: Float = se.values[1]
            val z: Float = se.values[2]
            mAccelLast = mAccelCurrent
            mAccelCurrent = Math.sqrt(((x * x + y * y + z * z).toDouble())).toFloat()
            val delta: Float = mAccelCurrent - mAccelLast
            // mAccel keeps 90% of its old value plus the newest change: at rest the magnitude
            // stays near 9.81 and mAccel decays toward 0, while a jump from 9.81 to 22 adds 12.19
            // and crosses 11.
            mAccel = mAccel * 0.9f + delta // perform low-cut filter
            if (mAccel > 11) {
                listener?.onShake()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    interface OnShakeListener {
        fun onShake()
    }

    companion object {

    }

}
