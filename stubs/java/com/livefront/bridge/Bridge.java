/*
 * Stand-in for livefront Bridge: keeps a target's saved state in memory instead of in the
 * (size-limited) saved-instance-state Bundle. The state is written by the SavedStateHandler given
 * to initialize into a Bundle kept here under a UUID; only the UUID goes into the outState Bundle.
 * Being in memory, the state outlives configuration changes but not the process.
 */
package com.livefront.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class Bridge {

    private static final String KEY_UUID = "com.livefront.bridge.uuid";

    private static SavedStateHandler savedStateHandler;
    private static final Map<String, Bundle> savedStates = new HashMap<>();
    private static final Map<Object, String> uuids = new WeakHashMap<>();

    private Bridge() {
    }

    public static void initialize(Context context, SavedStateHandler handler) {
        savedStateHandler = handler;
    }

    public static void saveInstanceState(Object target, Bundle state) {
        String uuid = uuids.get(target);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            uuids.put(target, uuid);
        }
        Bundle targetState = new Bundle();
        savedStateHandler.saveInstanceState(target, targetState);
        savedStates.put(uuid, targetState);
        state.putString(KEY_UUID, uuid);
    }

    /**
     * Hands the state kept for the UUID in the given Bundle to the handler; the target takes over
     * that UUID. Does nothing when the Bundle names no kept state.
     */
    public static void restoreInstanceState(Object target, Bundle state) {
        String uuid = state == null ? null : state.getString(KEY_UUID);
        Bundle targetState = uuid == null ? null : savedStates.get(uuid);
        if (targetState == null) return;
        uuids.put(target, uuid);
        savedStateHandler.restoreInstanceState(target, targetState);
    }

    /**
     * Drops the state kept for the target once it is gone for good. An activity that is not
     * finishing may be recreated (a configuration change), so its state is kept for that.
     */
    public static void clear(Object target) {
        if (target instanceof Activity && !((Activity) target).isFinishing()) return;
        String uuid = uuids.remove(target);
        if (uuid != null) savedStates.remove(uuid);
    }
}
