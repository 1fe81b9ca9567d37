/*
 * Stand-in for livefront Bridge: the app's handler that writes a target's state into a Bundle and
 * reads it back.
 */
package com.livefront.bridge;

import android.os.Bundle;

public interface SavedStateHandler {

    void saveInstanceState(Object target, Bundle state);

    void restoreInstanceState(Object target, Bundle state);
}
