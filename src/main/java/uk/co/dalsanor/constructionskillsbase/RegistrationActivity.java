/*
 * Collects a candidate's optional forename, surname and email, plus a test category, a voice-over
 * language and a test date, then validates and stores them before opening the main screen. Form
 * values are kept in preferences rather than the instance bundle: onSaveInstanceState writes them
 * through storeFormOffline, and onRestoreInstanceState reads them back. The start button validates
 * the form and then shows the telemetry consent dialog. Its answer comes back through
 * onTelemetricResult into storeDetailsAndProceed, which validates again, saves, may send a
 * registration request, and finishes. Subclasses supply the spinner contents, the stored spinner
 * positions, language validation and the list of test types.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetricConsentDialogFragment;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.imagitechlibrary.DatePickerFragment;
import uk.co.dalsanor.imagitechlibrary.SpinnerHintAdapter;
import uk.co.dalsanor.imagitechlibrary.SpinnerHintedItem;
import uk.co.dalsanor.imagitechlibrary.util.DialogUtils;
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils;

/**
 * Abstract because the contents of both spinners and how they are checked and restored come from
 * subclasses through the abstract methods below; this class owns the text fields, the date button
 * and the validate-consent-store flow.
 */
public abstract class RegistrationActivity extends AppCompatActivity
    implements View.OnClickListener, TelemetricConsentDialogFragment.Listener {
    public Button mBtn_start = null;
    public Button mBtn_date_test = null;
    public TextView mTv_forename = null;
    public TextView mTv_surname;
    public TextView mTv_email = null;
    public String mSpinnerHintTestCategory;
    public Spinner mCandidateTypeSpinner;
    public String mSpinnerHintLanguagesType;
    public Spinner mLanguagesTypeSpinner;

    /**
     * Set in onDestroy and public, so other code holding this activity can tell it has been torn
     * down.
     */
    public boolean mDestroyed = false;

    /**
     * Persists the picked date as three separate preference values. The month is stored exactly as
     * the picker reports it, which is Android's zero-based month, and RegistrationUtils later
     * reads these same values for the request.
     */
    private final DatePickerDialog.OnDateSetListener mTestDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                int dayOfMonth) {
                CITBPreferenceUtils.setTestDay(RegistrationActivity.this, dayOfMonth);
                CITBPreferenceUtils.setTestMonth(RegistrationActivity.this, monthOfYear);
                CITBPreferenceUtils.setTestYear(RegistrationActivity.this, year);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        mBtn_start = (Button) findViewById(R.id.button_start);
        mBtn_start.setOnClickListener(this);

        mTv_forename = (TextView) findViewById(R.id.forename_input);
        mTv_surname = (TextView) findViewById(R.id.surname_input);
        mTv_email = (TextView) findViewById(R.id.email_input);

        //////////////////////////////////////// TEST TYPE /////////////////////////////////////////

        mCandidateTypeSpinner = (Spinner) findViewById(R.id.test_type_spinner);
        mLanguagesTypeSpinner = (Spinner) findViewById(R.id.language_spinner);
        mSpinnerHintLanguagesType = getString(R.string.spinner_hint_voice_over_language);
        mSpinnerHintTestCategory = getString(R.string.spinner_hint_test_category);

        setUpCandidateSpinner(mCandidateTypeSpinner);
        setUpLanguageSpinner(mLanguagesTypeSpinner);

        //////////////////////////////////////// TEST DATE /////////////////////////////////////////

        mBtn_date_test = (Button) findViewById(R.id.button_date_test);
        mBtn_date_test.setOnClickListener(this);
        // The fragment manager recreates a showing date dialog after a configuration change, but
        // its button and listener are plain fields set only through setters. They must be re-bound
        // here, or a date picked after rotation would hit a null button. The tag must match the
        // one used in onClick.
        Object restoredDateFragment = getSupportFragmentManager().findFragmentByTag("date_test");
        if (restoredDateFragment instanceof TestDateDialogFragment) {
            ((TestDateDialogFragment) restoredDateFragment).setButton(mBtn_date_test);
            ((TestDateDialogFragment) restoredDateFragment).setOnDateSetListener(mTestDateListener);
        }

        ////////////////////////////// REMOVE REDUNDANT UI ELEMENTS //////////////////////////////

        findViewById(R.id.in_app_tracking_toggle).setVisibility(View.GONE);
        Switch sw = (Switch) findViewById(R.id.save_book_page_toggle);

        sw.setVisibility(View.GONE);
        findViewById(R.id.book_mode_save_label).setVisibility(View.GONE);
        findViewById(R.id.icon_save_book_page).setVisibility(View.GONE);
        findViewById(R.id.in_app_tracking_label).setVisibility(View.GONE);
        findViewById(R.id.telemetric_consent_notice).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Form state is saved to preferences instead of the Bundle, so it also survives a process
        // restart and is what onRestoreInstanceState reloads.
        storeFormOffline();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // restore user details from permanent memory
        String forename = CITBPreferenceUtils.getForename(this);
        mTv_forename.setText(forename);
        String surname = CITBPreferenceUtils.getSurname(this);
        mTv_surname.setText(surname);
        String email = CITBPreferenceUtils.getEmail(this);
        mTv_email.setText(email);

        // Note: +1 because of the inserted spinner hint text
        int candidatePosition = getCurrentStoredCandidatePosition();
        // A negative stored position means nothing was chosen, so the hint row is shown. Otherwise
        // the stored position is shifted past the hint; for example, stored 2 selects spinner row
        // 3.
        if(candidatePosition >= 0)
            mCandidateTypeSpinner.setSelection(candidatePosition + 1);
        else
            mCandidateTypeSpinner.setSelection(SpinnerHintAdapter.getHintPosition() );

        int languagePosition = getCurrentStoredLanguagePosition();
        if(languagePosition >= 0)
            mLanguagesTypeSpinner.setSelection(languagePosition + 1);
        else
            mLanguagesTypeSpinner.setSelection(SpinnerHintAdapter.getHintPosition() );

        mBtn_date_test.setOnClickListener(this);
        // Rebuilds the button label from the stored day, month and year, falling back to the
        // default text string passed in as the last argument.
        final String dateString = DatePickerFragment.getFormattedDate( CITBPreferenceUtils.getTestYear(this),
                CITBPreferenceUtils.getTestMonth(this), CITBPreferenceUtils.getTestDay(this), getString(R.string.date_of_test_default) );
        mBtn_date_test.setText(dateString);
    }

    ///////////////////////////////////////  MENU  ///////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int i = item.getItemId();
        // Shows the registration help text and logs a help event tagged "registration" for
        // telemetry.
        if (i == R.id.menu_help) {
            HelpDialogUtils.show(this, R.string.help_title, R.string.help_registration, R.string.close_button);
            TelemetryHelperKt.logHelpEvent( this, "registration" );
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    ///////////////////////////////////  DATE PICKER  /////////////////////////////////////


    public static class TestDateDialogFragment extends DatePickerFragment {

        /**
         * Button whose label mirrors the chosen date. It must be set through setButton before
         * onDateSet or setDate runs, because both write to it without a null check.
         */
        public Button mBtn;
        public DatePickerDialog.OnDateSetListener mListener;
        public Calendar mDate = Calendar.getInstance();
        public Calendar mToday;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Calendar c = Calendar.getInstance();
            // Rebuilt from year, month and day only, so the time fields are zero and the value is
            // midnight at the start of today.
            mToday = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Midnight as the minimum keeps today selectable while blocking past days. The cast is
            // guarded because the base class builds the dialog.
            if(dialog instanceof DatePickerDialog) {
                ((DatePickerDialog) dialog).getDatePicker().setMinDate(mToday.getTimeInMillis());
            }
            return dialog;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Gives the base class the placeholder used by getFormattedDate when no date is set.
            setDefaultText( getString(R.string.date_of_test_default) );
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            super.onDateSet(view, year, month, day);

            // The label is updated first, then the activity listener is told so it can persist the
            // date. The listener is optional, so a fragment without one only updates its button.
            mBtn.setText( (DatePickerFragment.getFormattedDate(year, month, day, getDefaultText())) );

            if(mListener != null) mListener.onDateSet(view, year, month, day);
        }

        public void setButton(Button btn) {
            mBtn = btn;
        }

        public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
            mListener = listener;
        }

        /**
         * Sets the date on the fragment, the calendar and the button together, so the picker and
         * the label agree; needs setButton called beforehand.
         */
        public void setDate(int year, int month, int day) {
            setYear(year);
            setMonth(month);
            setDay(day);
            mDate.set(year, month, day);
            mBtn.setText(DatePickerFragment.getFormattedDate(year, month, day, getDefaultText()));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_date_test) {// Test date
            // A new fragment is created on every tap and tagged "date_test", which is the tag
            // onCreate looks up to re-bind a restored dialog.
            TestDateDialogFragment dialogFragment = new TestDateDialogFragment();
            dialogFragment.setButton(mBtn_date_test);

            dialogFragment.setOnDateSetListener(mTestDateListener);
            dialogFragment.show(getSupportFragmentManager(), "date_test");
        } else if (id == R.id.button_start) {// Continue (Proceed to main activity)
            // Consent is asked only once the form passes. Otherwise the validation dialog has
            // already been shown and nothing else happens.
            if(isFormValidAndIfNotShowValidationDialog()) {
                new TelemetricConsentDialogFragment().show( getSupportFragmentManager(), "telemetric_consent" );
            }
        }
    }

    ///////////////////////////// DETAILS VALIDATION /////////////////////////////////

    public abstract void setUpLanguageSpinner(final Spinner languagesTypeSpinner);

    public abstract void setUpCandidateSpinner(final Spinner candidateTypeSpinner);

    public abstract boolean validateLanguageSpinner(final Spinner spinner);

    public abstract int getCurrentStoredCandidatePosition();

    public abstract int getCurrentStoredLanguagePosition();

    /**
     * Runs once the user answers the consent dialog. The form is validated again because the
     * fields may have changed while the dialog was open.
     */
    public void storeDetailsAndProceed(final boolean inAppTrackingEnabled) {

        // move focus on button in case current text field does not update before form validation
        mBtn_start.requestFocus();

        if (isFormValidAndIfNotShowValidationDialog()) {
            // store telemetry preference
            final App app = (App) getApplication();
            app.telemetryManager.setInAppTrackingEnabled(inAppTrackingEnabled);
            // Storing must come before the URL is built, because getRegistrationUrl reads names,
            // email and language back from preferences rather than from the views.
            storeFormOffline();
            // Marks registration as done locally whether or not tracking was allowed. The network
            // request is sent only with consent.
            CITBPreferenceUtils.setRegisteredOffline(this, true);
            if( inAppTrackingEnabled ) {
                final String registrationUrl = RegistrationUtils.getRegistrationUrl(this, CandidatePreferencesImpl.getCandidateDisplayedNameOrNull(RegistrationActivity.this));
                new RegisterTask(this).execute(registrationUrl);
            }

            // proceed to the main activity
            Intent intent = new Intent(this, VariantConfig.getMainActivityClass());
            startActivity(intent);
            // Finishing removes this screen from the back stack, so Back from the main activity
            // does not return to registration.
            finish();
        }
    }


    /**
     * Validate an text input on the form, returning whether the form is valid (true, complete, valid) or not (false, incomplete, invalid)
     *
     * @return whether the form is valid
     */
    public final boolean isFormValidAndIfNotShowValidationDialog() {

        // Every failing check appends its own line here, so the user sees all problems in one
        // dialog rather than one at a time.
        String alertString = "";
        boolean valid = true;

        // Validate user's details
        // Validate names with already accepted regex to exclude some weird characters (for instance, "@" and  "$" are forbidden in names)
        boolean validNames = true;
        // Accepts one or more spaces, ASCII letters, Latin letters from U+00C0 to U+01FF,
        // apostrophes or hyphens. "O'Neil-Smith" and "José" pass, "J@ne" fails.
        final Pattern noBadCharsPattern = Pattern.compile("[ \\u00c0-\\u01ffa-zA-Z'\\-]+", Pattern.CASE_INSENSITIVE);
        // Forename is not necessary, but if given, it should follow rules
        final String forenameText = mTv_forename.getText().toString().trim();
        // The name is trimmed first, so input made only of spaces counts as empty and is allowed.
        if(!TextUtils.isEmpty(forenameText) &&
            !noBadCharsPattern.matcher(forenameText).matches()) {
                validNames = false;
                alertString += "Please enter a valid forename or none at all" + '\n';
            }
        // Surname is not necessary, but if given, it should follow rules
        final String surnameText = mTv_surname.getText().toString().trim();
        if(!TextUtils.isEmpty(surnameText) &&
            !noBadCharsPattern.matcher(surnameText).matches()) {
            validNames = false;
            alertString += "Please enter a valid surname or none at all" + '\n';
        }
        valid &= validNames;

        // validate email
        final String emailText = mTv_email.getText().toString().trim();
        // Delegates to the project's own TextUtils; the fully qualified name avoids a clash with
        // android.text.TextUtils imported above.
        final boolean validEmail = uk.co.dalsanor.constructionskillsbase.util.TextUtils.isValidEmailOrNone(emailText);
        if (!validEmail ) {
            alertString += "Please enter a valid email or none at all" + '\n';
            valid = false;
        }

        // test type picker
        SpinnerHintedItem selectedItem = (SpinnerHintedItem) mCandidateTypeSpinner.getSelectedItem();
        final String candidateType = selectedItem.getItemString();
        final UserDetailsValidator validator = new UserDetailsValidator(getAllTestTypes());
        final boolean isCandidateTypeValid = validator.isValidCandidateType( candidateType );
        if (!isCandidateTypeValid) {
            alertString += "Please select your test category" + '\n';
            valid = false;
        }

        // Voice over Language picker
        final boolean isLanguageValid = validateLanguageSpinner(mLanguagesTypeSpinner);
        if(!isLanguageValid) {
            alertString += "Please select your voice-over language" + '\n';
            valid = false;
        }

        // The dialog is shown here as a side effect, so callers only need the returned flag.
        if(!valid) {
            final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Required fields not filled in")
                .setMessage(alertString)
                .create();
            DialogUtils.init( dialog ).show();
        }

        // result
        return valid;
    }

    public abstract List<? extends ICandidateType> getAllTestTypes();

    /**
     * Stores the form data offline in the user preferences.
     *
     */
    public void storeFormOffline() {
        // Values are trimmed before saving so stored names and email match what validation
        // checked.
        CITBPreferenceUtils.setForename(this, mTv_forename.getText().toString().trim());
        CITBPreferenceUtils.setSurname(this, mTv_surname.getText().toString().trim());
        CITBPreferenceUtils.setEmail(this, mTv_email.getText().toString().trim());
        // The candidate is stored as a mask looked up from the item's displayed text, not as a
        // spinner index.
        CandidatePreferencesImpl.setCandidateMaskByDisplayedName(this, mCandidateTypeSpinner.getSelectedItem().toString() );
        CITBPreferenceUtils.setVoiceOverLanguage(this, mLanguagesTypeSpinner.getSelectedItem().toString());
    }

    ////////////////////////// DIALOGUES ///////////////////////////////

    @Override
    public void onTelemetricResult( boolean inAppTrackingEnabled ) {
        // Callback from TelemetricConsentDialogFragment; the user's tracking choice decides
        // whether a registration request is sent.
        storeDetailsAndProceed(inAppTrackingEnabled);
    }

}
