/*
 * Shows a menu of five buttons, all handled by this fragment's onClick. Four of them open
 * CITBWebActivity with a "url" extra read from a string resource, and the fifth opens
 * TestCentreActivity. Each handled click then passes the button's text to the telemetry helper as
 * a navigation event.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;

public class UsefulInfoMenuFragment extends Fragment implements View.OnClickListener {

    public UsefulInfoMenuFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_useful_info, container, false);

        // Every button shares this fragment as its listener, so onClick tells them apart by view
        // id.
        Button aboutTestButton = (Button)view.findViewById(R.id.about_test_button);
        aboutTestButton.setOnClickListener(this);

        Button preparingButton = (Button)view.findViewById(R.id.preparing_button);
        preparingButton.setOnClickListener(this);

        Button bookingButton = (Button)view.findViewById(R.id.booking_button);
        bookingButton.setOnClickListener(this);

        Button takingTestButton = (Button)view.findViewById(R.id.taking_test_button);
        takingTestButton.setOnClickListener(this);

        Button findNearestCentreButton = (Button)view.findViewById(R.id.find_nearest_centre_button);
        findNearestCentreButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        // When the fragment has no activity, the click neither launches a screen nor is logged.
        if (activity != null) {
            if (view.getId() == R.id.about_test_button) {
                Intent intent = new Intent();
                intent.setClass(activity, CITBWebActivity.class);
                // Only the string resource differs between the four web buttons; CITBWebActivity
                // receives it under the "url" key.
                intent.putExtra("url", getResources().getString(R.string.about_test_url));
                startActivity(intent);
            }
            else if (view.getId() == R.id.preparing_button) {
                Intent intent = new Intent();
                intent.setClass(activity, CITBWebActivity.class);
                intent.putExtra("url", getResources().getString(R.string.preparing_test_url));
                startActivity(intent);
            }
            else if (view.getId() == R.id.booking_button) {
                Intent intent = new Intent();
                intent.setClass(activity, CITBWebActivity.class);
                intent.putExtra("url", getResources().getString(R.string.booking_test_url));
                startActivity(intent);
            }
            else if (view.getId() == R.id.taking_test_button) {
                Intent intent = new Intent();
                intent.setClass(activity, CITBWebActivity.class);
                intent.putExtra("url", getResources().getString(R.string.taking_test_url));
                startActivity(intent);
            }
            else if (view.getId() == R.id.find_nearest_centre_button) {
                // Opens the test centre screen with no extras.
                Intent intent = new Intent();
                intent.setClass(activity, TestCentreActivity.class);
                startActivity(intent);
            }

            // Runs for any clicked view, including one whose id matched none of the branches
            // above.
            logNavigationButtonEvent(view, activity);
        }
    }

    /**
     * Logs only views that are TextViews, which a Button is, passing the visible label and "menu"
     * to logNavigationEvent. Other views, and null text, are skipped.
     */
    public static void logNavigationButtonEvent(View view, FragmentActivity activity) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            CharSequence charSequence = textView.getText();
            if (charSequence != null) {
                String text = charSequence.toString();
                TelemetryHelperKt.logNavigationEvent(activity, text, "menu");
            }
        }
    }
}
