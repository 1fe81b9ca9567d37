/*
 * Shows a results summary: today's date, the test type, the time taken, and the candidate's name
 * and email when they are stored. The host must be a QuestionActivity, since onResume casts to it
 * and the static helpers read the total time and score from it. The form is rebuilt on every
 * resume, so it reflects the activity and preferences at that moment. newInstance stores the score
 * as a parcelable argument.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.CandidatePreferencesImpl;

public class BasicResultsFragment extends Fragment implements OverviewSubscreen
{
    //----------------------------------------------------------------------------------------------
    // STATIC METHODS

    /**
     * Hides the extra text view.
     *
     * @param view - the fragment's view
     * @param activity - the associated activity (to extract context variables from)
     */
    public static void addExtraTextAndButtonsIfApplicable(View view, QuestionActivity activity)
    {
        activity.getSessionScore();

        TextView extraText = view.findViewById(R.id.extraText);
        // The extra text view is hidden whatever the score.
        extraText.setVisibility(View.GONE);
    }


    /**
     * Fills various results text with data from the activity.
     *
     * @param rootView - the fragment's rootView
     * @param activity - the associated Activity (to extract context variables from)
     */
    public static void createUserDetailsForm(View rootView, QuestionActivity activity) {
        // Display today's date
        final String dateFormatPattern = "dd/MM/yyyy";
        // Uses the device's current date, formatted as two-digit day and month followed by a
        // four-digit year.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormatPattern);
        final LocalDate localDate = LocalDate.now();
        String dateString = formatter.format(localDate);
        ((TextView) rootView.findViewById(R.id.examResultDate)).
                setText("Date: " + dateString);

        // Fetch the test type and display
        String testType = CandidatePreferencesImpl.getCandidateDisplayedNameOrNull(activity);
        ((TextView) rootView.findViewById(R.id.examResultTestType)).
                setText("Test type: " + testType);

        // Determine total time taken
        long totalTimeSeconds = activity.getTotalTime();
        // The total is in seconds; formatElapsedTime gives MM:SS under an hour and H:MM:SS from an
        // hour up, so 125 becomes 02:05.
        String timeTaken = DateUtils.formatElapsedTime(totalTimeSeconds);
        ((TextView) rootView.findViewById(R.id.examResultTimeTaken)).
                setText("Time taken: " + timeTaken);

        // Fetch some user details and display them
        TextView textView;
        String firstName = CITBPreferenceUtils.getForename(activity);
        String lastName = CITBPreferenceUtils.getSurname(activity);

        textView = rootView.findViewById(R.id.examResultName);
        boolean hasFirstName = !TextUtils.isEmpty(firstName);
        boolean hasLastName = !TextUtils.isEmpty(lastName);
        // With both names it shows the forename then the surname, with only a forename just the
        // forename, and with only a surname the initial lastName value; with neither, the row is
        // hidden.
        if (hasFirstName || hasLastName) {
            String fullName = lastName;
            if (hasFirstName && hasLastName) {
                fullName = firstName + " " + fullName;
            } else if (hasFirstName) {
                fullName = firstName;
            }
            fullName = "Name: " + fullName;
            textView.setVisibility(View.VISIBLE);
            textView.setText(fullName);
        } else {
            textView.setVisibility(View.GONE);
        }

        String email = CITBPreferenceUtils.getEmail(activity);
        textView = rootView.findViewById(R.id.examResultEmail);
        // With no stored email the row is hidden instead of showing an empty label.
        if (!TextUtils.isEmpty(email)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("Email: " + email);
        } else {
            textView.setVisibility(View.GONE);
        }

        addExtraTextAndButtonsIfApplicable(rootView, activity);
    }

    /**
     * Stores the score under the key session_score in the arguments, so it survives recreation of
     * the fragment.
     */
    public static BasicResultsFragment newInstance(SessionScore sessionScore) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("session_score", sessionScore);
        BasicResultsFragment fragment = new BasicResultsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basic_overview_results, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final FragmentActivity activity = requireActivity();
        // The cast throws ClassCastException if the hosting activity is not a QuestionActivity.
        createUserDetailsForm(requireView(), (QuestionActivity)activity);
    }
}
