/*
 * A menu fragment with two buttons that open the category progress screen and the session progress
 * screen. onCreateView inflates the layout and finds the buttons. onActivityCreated makes this
 * fragment their click listener, so clicks only arrive after both steps have run. onClick picks
 * the target activity by view id and logs a navigation telemetry event.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;

public class ProgressMenuFragment extends Fragment implements View.OnClickListener {
    public Button mBtn_progress_category;
    public Button mBtn_progress_over_time;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_menu_progress, container, false);
        mBtn_progress_category = (Button)view.findViewById(R.id.progress_category_button);
        mBtn_progress_over_time = (Button)view.findViewById(R.id.progress_over_time_button);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtn_progress_category.setOnClickListener(this);
        mBtn_progress_over_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        FragmentActivity activity = getActivity();
        // getActivity is null while the fragment is detached; then nothing is started or logged.
        if (activity != null) {
            if (viewId == R.id.progress_category_button) {
                startActivity(new Intent().setClass(activity, CategoryProgressActivity.class));
            } else if (viewId == R.id.progress_over_time_button) {
                startActivity(new Intent().setClass(activity, SessionProgressActivity.class));
            }
            // The event is logged after either launch, using the clicked view to identify the
            // button.
            TelemetryHelperKt.logNavigationButtonEvent(v, activity);
        }
    }
}
