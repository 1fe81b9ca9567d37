/*
 * Abstract settings screen that shows the user's stored details (names, email, candidate type,
 * voiceover language, test date, tracking and save-book-page toggles) and writes them back to
 * preferences. Text fields, spinners and toggles persist most edits as they happen. onStop
 * compares the form with a snapshot taken by getInitialUserDetails and, on any difference, saves
 * the spinners and date and starts a server registration when in-app tracking is on. Call order
 * matters: widgets are found in onCreateView, listeners are wired in onViewCreated and
 * onActivityCreated, watchers are added in onStart and removed in onStop, and fields are refilled
 * in onResume. Subclasses fill the spinners and report stored positions.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;
import uk.co.dalsanor.imagitechlibrary.DatePickerFragment;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;
import uk.co.dalsanor.mathete.bookpositionpersister.BookPositionPersister;

@SuppressWarnings("WeakerAccess")
public abstract class UserDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Built from every CandidateTypeImpl value, so a spinner string counts as a valid type only if
     * it equals one of their names.
     */
    public final UserDetailsValidator userDetailsValidator = new UserDetailsValidator(Arrays.asList(CandidateTypeImpl.values()));
    public Spinner mCandidateTypeSpinner;
    public Spinner mLanguagesTypeSpinner;
    public Switch saveBookPageToggle;
    public Button mBtn_date_test;
    public CompoundButton mChk_inAppTracking;
    public TextView mTv_surname;
    public TextView mTv_forename;
    public TextView mTv_email;
    public RegistrationActivity.TestDateDialogFragment mTestDateDialogFragment;
    /**
     * Working test date, seeded from the snapshot in getInitialUserDetails and changed by
     * onDateSet; storeFormOffline writes it to preferences only when onStop finds a change.
     */
    public int mTestYear;
    public int mTestMonth;
    public int mTestDay;
    /**
     * Snapshot of stored values that areUserDetailsChanged compares the form against; a null
     * string snapshot turns off the comparison for that field.
     */
    public int mInitialTestYear;
    public int mInitialTestMonth;
    public int mInitialTestDay;
    public String mInitialForename;
    public String mInitialSurname;
    public String mInitialEmail;
    public String mInitialCurrentCandidateType;
    public String mInitialCurrentLanguage;
    public boolean mInitialInAppTracking;
    /**
     * Guards getInitialUserDetails so the snapshot is taken once per instance; onStop clears it
     * after saving to force a fresh snapshot.
     */
    public boolean initalUserDetailsObtained = false;
    /**
     * Created in onStart and kept here so onStop can remove the same instances; without removal
     * every start would add another watcher to each view.
     */
    public TextWatcher forenameTextWatcher;
    public TextWatcher emailTextWatcher;
    public TextWatcher surnameTextWatcher;

    public UserDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A date dialog that the child fragment manager restored is reused, so that it gets the
        // listener below and the button in onViewCreated.
        Fragment restoredDateFragment = getChildFragmentManager().findFragmentByTag("date_test");
        mTestDateDialogFragment = restoredDateFragment instanceof RegistrationActivity.TestDateDialogFragment
                ? (RegistrationActivity.TestDateDialogFragment) restoredDateFragment
                : new RegistrationActivity.TestDateDialogFragment();
        mTestDateDialogFragment.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only these fields change here; preferences are written later by
                // storeFormOffline.
                mTestDay = dayOfMonth;
                mTestMonth = monthOfYear;
                mTestYear = year;
            }
        });
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_menu_user_details, container, false);


        // References to interactive widgets
        mTv_forename = rootView.findViewById(R.id.forename_input);
        mTv_surname = rootView.findViewById(R.id.surname_input);
        mTv_email = rootView.findViewById(R.id.email_input);
        mCandidateTypeSpinner = rootView.findViewById(R.id.test_type_spinner);
        mLanguagesTypeSpinner = rootView.findViewById(R.id.language_spinner);
        mBtn_date_test = rootView.findViewById(R.id.button_date_test);
        mChk_inAppTracking = rootView.findViewById(R.id.in_app_tracking_toggle);
        saveBookPageToggle = rootView.findViewById(R.id.save_book_page_toggle);


        // We return the inflated xml code giving the view for this fragment to be reused
        return rootView;
    }

    /**
     * @see Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Register listeners.
        mChk_inAppTracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the widget rather than isChecked, which hold the same state. The setting
                // reaches the telemetry manager at once, and the setChecked in
                // showStoredUserDetails also fires this listener.
                boolean newTrackingSetting = mChk_inAppTracking.isChecked();
                final Activity activity = getActivity();
                if (activity != null) {
                    ((App) activity.getApplication()).telemetryManager.setInAppTrackingEnabled(newTrackingSetting);
                }
            }
        });
        mBtn_date_test.setOnClickListener(this);
        // The stored value is applied before the listener is attached, so restoring it does not
        // write it straight back.
        saveBookPageToggle.setChecked(CITBPreferenceUtils.getSaveBookPage(getContext().getApplicationContext()));
        saveBookPageToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                {
                    CITBPreferenceUtils.setSaveBookPage(getContext().getApplicationContext(), isChecked);
                }
        );


        mTestDateDialogFragment.setButton(mBtn_date_test);
    }

    /**
     * @see Fragment#onActivityCreated(Bundle)
     */
    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity activity = getActivity();
        // The snapshot is read from preferences before the spinners are set up, so writes made by
        // their first selections do not change the baseline.
        getInitialUserDetails(activity);


        setUpCandidateSpinner(activity, mCandidateTypeSpinner);

        // Initialize listener
        mCandidateTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Null items are skipped; storeTestType also drops names the validator rejects.
                final Object selectedItem = parent.getAdapter().getItem(position);
                if (selectedItem != null) {
                    storeTestType(parent.getContext(), selectedItem.toString());

                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Nothing
            }
        });

        setUpLanguageSpinner(activity, mLanguagesTypeSpinner);

        // Initialize listener
        mLanguagesTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // storeVoiceoverLanguage ignores names that LanguageTypeImpl cannot find, so only
                // known languages are stored.
                storeVoiceoverLanguage(getActivity(), parent.getAdapter().getItem(position).toString());
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Nothing
            }
        });
    }

    public abstract void setUpCandidateSpinner(final FragmentActivity activity, Spinner candidateTypeSpinner);

    public abstract void setUpLanguageSpinner(Context context, Spinner mLanguagesTypeSpinner);

    /**
     * @see Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

        // Forename and surname are stored on every edit, including when the field is emptied.
        forenameTextWatcher = new PreferenceTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                CITBPreferenceUtils.setForename(getContext(), text);
            }
        };
        surnameTextWatcher = new PreferenceTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                CITBPreferenceUtils.setSurname(getContext(), text);
            }
        };
        emailTextWatcher = new PreferenceTextWatcher() {
            @Override
            public void onTextChanged(String text) {
                // A partly typed or invalid address is not stored, so preferences keep the earlier
                // email, while areUserDetailsChanged still compares the raw field text.
                if (TextUtils.isValidEmail(text)) {
                    CITBPreferenceUtils.setEmail(getContext(), text);
                }
            }
        };

        mTv_forename.addTextChangedListener(forenameTextWatcher);
        mTv_surname.addTextChangedListener(surnameTextWatcher);
        mTv_email.addTextChangedListener(emailTextWatcher);
    }

    /**
     * @see Fragment#onStop()
     */
    @Override
    public void onStop() {
        super.onStop();

        mTv_forename.removeTextChangedListener(forenameTextWatcher);
        mTv_surname.removeTextChangedListener(surnameTextWatcher);
        mTv_email.removeTextChangedListener(emailTextWatcher);
        // Compares against the snapshot from getInitialUserDetails. That snapshot is retaken after
        // each save, so every later stop compares with the last saved values.
        if (areUserDetailsChanged()) {
            FragmentActivity activity = getActivity();
            // Offline storing runs first so the candidate type it writes is the one
            // storeFormOnline reads to build the registration URL.
            storeFormOffline(activity);

            // Registration with the server happens only while tracking is enabled; otherwise the
            // changes stay in preferences.
            if (((App) activity.getApplication()).telemetryManager.isInAppTrackingEnabled()) {
                storeFormOnline(activity);
            }
            initalUserDetailsObtained = false;
            getInitialUserDetails(activity);
        }

    }

    public void storeFormOffline(final Context activity) {

        // Spinner items are stored by their toString text; storeTestType and
        // storeVoiceoverLanguage each discard names they don't recognise.
        final String testType = mCandidateTypeSpinner.getSelectedItem().toString();
        storeTestType(activity, testType);

        final String languageType = mLanguagesTypeSpinner.getSelectedItem().toString();
        storeVoiceoverLanguage(activity, languageType);
        // The date comes from the mTest fields, which hold the snapshot values unless onDateSet
        // has changed them.
        CITBPreferenceUtils.setTestDay(activity, mTestDay);
        CITBPreferenceUtils.setTestMonth(activity, mTestMonth);
        CITBPreferenceUtils.setTestYear(activity, mTestYear);
    }


    public void storeVoiceoverLanguage(final Context context, final String languageType) {
        // findByNameOrNull gates the write, so an unknown language name leaves the stored language
        // as it was.
        if (LanguageTypeImpl.findByNameOrNull(languageType) != null) {
            CITBPreferenceUtils.setVoiceOverLanguage(context, languageType);
        }
    }

    public abstract int getCurrentStoredLanguagePosition(Context activity);

    public abstract void setStoredOrDefaultItem(Context activity, Spinner mTestTypeSpinner);

    public void storeTestType(final Context activity, final String candidateTypeName) {
        // Unknown names are ignored. A valid name resets the book position only when it differs
        // from the stored type; the spinner also reports its initial selection.
        if (userDetailsValidator.isValidCandidateType(candidateTypeName)
                && !candidateTypeName.equals(CandidatePreferencesImpl.getCandidateDisplayedNameOrNull(activity))) {
            CandidatePreferencesImpl.setCandidateMaskByDisplayedName(activity, candidateTypeName);
            // Clears the saved book position kept in the shared preferences.
            new BookPositionPersister(PreferenceUtils.getSharedPreference(activity)).reset();
        }
    }

    /**
     * Kick off the server registration
     */
    public void storeFormOnline(final FragmentActivity activity) {
        // The URL is built from the candidate type now in preferences, not from the spinner.
        final RegisterTask registerTask = new RegisterTask(activity);
        String currentCandidateType = CandidatePreferencesImpl.getCandidateDisplayedNameOrNull(activity);
        final String registrationUrl = RegistrationUtils.getRegistrationUrl(activity, currentCandidateType);
        registerTask.execute(registrationUrl);
    }

    public final boolean areUserDetailsChanged() {

        // Returns true at the first difference. With a null candidate snapshot, picking any type
        // does not count, and a changed type the validator rejects does not count either.
        final String testType = mCandidateTypeSpinner.getSelectedItem().toString();
        final String languageType = mLanguagesTypeSpinner.getSelectedItem().toString();
        // Dates are compared through the dialog fragment's getters, not the mTest fields that
        // storeFormOffline saves.
        final int year = mTestDateDialogFragment.getYear();
        final int month = mTestDateDialogFragment.getMonth();
        final int day = mTestDateDialogFragment.getDay();

        if (mInitialForename != null && !mInitialForename.equals(mTv_forename.getText().toString())) {
            return true;
        }
        if (mInitialSurname != null && !mInitialSurname.equals(mTv_surname.getText().toString())) {
            return true;
        }
        if (mInitialEmail != null && !mInitialEmail.equals(mTv_email.getText().toString())) {
            return true;
        }
        if (mInitialCurrentCandidateType != null && !mInitialCurrentCandidateType.equals(testType)) {
            if (userDetailsValidator.isValidCandidateType(testType)) {
                return true;
            }
        }
        if (mInitialCurrentLanguage != null && !mInitialCurrentLanguage.equals(languageType)) {
            // any change in language type will trigger a save
            return true;
        }
        // Day, month and year are compared separately; for example, stored day 5 against dialog
        // day 6 is enough to trigger a save.
        if (mInitialTestDay != day) {
            return true;
        }
        if (mInitialTestMonth != month) {
            return true;
        }
        if (mInitialTestYear != year) {
            return true;
        }
        // A tracking toggle on its own counts as a change, so it also causes a save and, if
        // tracking is now on, a registration.
        if (mInitialInAppTracking != mChk_inAppTracking.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        showStoredUserDetails();
    }

    public void getInitialUserDetails(final Activity activity) {
        // Reads the same preferences that showStoredUserDetails displays, so just after onResume
        // the form matches the snapshot.
        if (!initalUserDetailsObtained) {
            mInitialForename = CITBPreferenceUtils.getForename(activity);
            mInitialSurname = CITBPreferenceUtils.getSurname(activity);
            mInitialEmail = CITBPreferenceUtils.getEmail(activity);
            mInitialCurrentLanguage = CITBPreferenceUtils.getVoiceOverLanguage(activity);
            mInitialCurrentCandidateType = CandidatePreferencesImpl.getCandidateDisplayedNameOrNull(activity);
            mInitialTestYear = CITBPreferenceUtils.getTestYear(activity);
            mInitialTestMonth = CITBPreferenceUtils.getTestMonth(activity);
            mInitialTestDay = CITBPreferenceUtils.getTestDay(activity);
            mInitialInAppTracking = ((App) activity.getApplication()).telemetryManager.isInAppTrackingEnabled();
            // Seeds the working date so storeFormOffline writes back the stored date when no new
            // one was picked.
            mTestYear = mInitialTestYear;
            mTestMonth = mInitialTestMonth;
            mTestDay = mInitialTestDay;
            initalUserDetailsObtained = true;
        }
    }

    public void showStoredUserDetails() {

        // Initialize
        final Activity activity = getActivity();

        // Initialize values
        final String sForename = CITBPreferenceUtils.getForename(activity);
        // setText fires the watchers added in onStart, which write the same values back; the email
        // watcher skips a stored email that fails validation.
        mTv_forename.setText(sForename);

        final String sSurname = CITBPreferenceUtils.getSurname(activity);
        mTv_surname.setText(sSurname);

        final String sEmail = CITBPreferenceUtils.getEmail(activity);
        mTv_email.setText(sEmail);

        // Each resume replaces on-screen values with stored ones; text edits were already stored
        // by the watchers, but an email that failed validation is replaced by the stored one.
        setStoredOrDefaultItem(activity, mCandidateTypeSpinner);
        int voiceLangCurrPos = getCurrentStoredLanguagePosition(activity);
        // Selects the item one after the stored language position
        mLanguagesTypeSpinner.setSelection(voiceLangCurrPos + 1);

        final int year = CITBPreferenceUtils.getTestYear(activity);
        final int month = CITBPreferenceUtils.getTestMonth(activity);
        final int day = CITBPreferenceUtils.getTestDay(activity);

        // The dialog gets the stored date so areUserDetailsChanged reads it back from there, while
        // the button shows the formatted date.
        mTestDateDialogFragment.setDate(year, month, day);
        final String formattedDate = DatePickerFragment.getFormattedDate(year, month, day, getString(R.string.date_of_test_default));

        boolean trackingEnabled = ((App) activity.getApplication()).telemetryManager.isInAppTrackingEnabled();
        mChk_inAppTracking.setChecked(trackingEnabled);

        mBtn_date_test.setText(formattedDate);
    }

    /**
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(final View view) {

        switch (view.getId()) {

            case R.id.button_date_test:

                // The tag matches the one onCreate looks up, so a dialog restored after recreation
                // is found and reused.
                mTestDateDialogFragment.show(getChildFragmentManager(), "date_test");
                break;
        }
    }

    /**
     * Adapts TextWatcher to a single callback with the final text; the private constructor limits
     * subclasses to this outer class, such as the anonymous watchers in onStart.
     */
    public abstract static class PreferenceTextWatcher implements TextWatcher {
        private PreferenceTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Calls the String overload after each edit is applied, so subclasses see the whole
            // field text rather than the changed range.
            onTextChanged(text);
        }

        public abstract void onTextChanged(String text);


    }


}
