package uk.co.dalsanor.constructionskillsbase.telemetry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

/**
 * Asks whether the app may send the registration and usage data. The answer goes to the host
 * activity, which must implement Listener.
 */
public class TelemetricConsentDialogFragment extends DialogFragment {

    public interface Listener {
        void onTelemetricResult(boolean inAppTrackingEnabled);
    }

    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries its own title.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_telemetric_consent, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Bound to both buttons: accepting enables tracking, declining disables it.
     */
    public void onResult(View v) {
        ((Listener) requireActivity()).onTelemetricResult(v.getId() == R.id.button_accept);
        dismiss();
    }
}
