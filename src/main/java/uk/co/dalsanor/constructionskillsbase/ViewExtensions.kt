/*
 * Runs a callback on every layout change of a view until it returns true; the listener then
 * removes itself, so returning false keeps it firing on later layouts.
 */
package uk.co.dalsanor.constructionskillsbase

import android.view.View

inline fun View.doOnLayout(crossinline onLayout: (view: View) -> Boolean) {
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            val doneOptions = onLayout(v)
            if (doneOptions) {
                v.removeOnLayoutChangeListener(this)
            }
        }
    })
}
