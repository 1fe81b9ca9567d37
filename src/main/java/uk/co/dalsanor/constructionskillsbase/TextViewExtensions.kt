/*
 * Makes a TextView shrink its text uniformly to fit, from 4sp up to the small text size in 1sp
 * steps.
 */
package uk.co.dalsanor.constructionskillsbase

import android.util.TypedValue
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R

fun TextView.applySmallAutosizing() {
    this.run {
        // Dividing the pixel dimension by scaledDensity gives sp: 28px at a scale of 2.0 caps the
        // size at 14sp.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            4,
            (resources.getDimension(R.dimen.text_size_small) / resources.displayMetrics.scaledDensity).toInt(),
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
    }
}
