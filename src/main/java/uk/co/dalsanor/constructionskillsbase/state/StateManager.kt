/*
 * Contract for writing state into a Bundle and reading it back.
 */
package uk.co.dalsanor.constructionskillsbase.state

import android.os.Bundle

interface StateManager {
    fun saveState(state: Bundle)
    fun restoreState(state: Bundle)
}
