package uk.co.dalsanor.constructionskillsbase;

import android.app.Application;
import android.os.Bundle;

import com.jakewharton.threetenabp.AndroidThreeTen;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;

import java.util.Collections;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.state.StateManager;
import uk.co.dalsanor.constructionskillsbase.telemetry.CitbSettingsSetter;
import uk.co.dalsanor.telemetry.api.firebase.FirebaseApi;
import uk.co.dalsanor.telemetry.core.TelemetryApi;
import uk.co.dalsanor.telemetry.core.TelemetryManager;

import zendesk.core.Zendesk;
import zendesk.support.Support;

/**
 * Sets up logging, telemetry with the stored tracking consent, saved state through Bridge and the
 * support SDK before any screen starts.
 */
public class App extends Application {

    public TelemetryManager telemetryManager;

    /**
     * QuestionActivity hands its saved state to Bridge, so the OS bundle does not carry the whole
     * question manager state.
     */
    public static boolean isBridgeSavedStateEnabled() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.plant(new Timber.DebugTree());
        // The results form reads today's date through threetenbp, whose zone rules come from assets.
        AndroidThreeTen.init(this);

        // Building the manager switches the telemetry APIs to the stored consent.
        telemetryManager = new TelemetryManager(this, new CitbSettingsSetter(this),
                Collections.<TelemetryApi>singletonList(new FirebaseApi()));

        if (isBridgeSavedStateEnabled()) {
            Bridge.initialize(this, new SavedStateHandler() {
                @Override
                public void saveInstanceState(Object target, Bundle state) {
                    if (target instanceof StateManager) {
                        ((StateManager) target).saveState(state);
                    }
                }

                @Override
                public void restoreInstanceState(Object target, Bundle state) {
                    if (target instanceof StateManager) {
                        ((StateManager) target).restoreState(state);
                    }
                }
            });
        }

        Zendesk.INSTANCE.init(this, getString(R.string.zendesk_url),
                getString(R.string.zendesk_app_id), getString(R.string.zendesk_client_id));
        Support.INSTANCE.init(Zendesk.INSTANCE);
    }
}
