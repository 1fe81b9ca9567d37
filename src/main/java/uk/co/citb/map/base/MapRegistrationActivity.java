package uk.co.citb.map.base;

import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;

import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.CandidatePreferencesImpl;
import uk.co.dalsanor.constructionskillsbase.CandidateTypeImpl;
import uk.co.dalsanor.constructionskillsbase.ICandidateType;
import uk.co.dalsanor.constructionskillsbase.LanguageTypeImpl;
import uk.co.dalsanor.constructionskillsbase.RegistrationActivity;
import uk.co.dalsanor.imagitechlibrary.SpinnerHintAdapter;

/**
 * Registration for the MAP candidate types and the voice-over languages. Both spinners start with
 * their hint item, so a stored position is shown one item further down.
 */
public class MapRegistrationActivity extends RegistrationActivity {

    @Override
    public void setUpLanguageSpinner(final Spinner languagesTypeSpinner) {
        languagesTypeSpinner.setAdapter(new SpinnerHintAdapter(this, android.R.layout.simple_spinner_item,
                SpinnerHintAdapter.generateSpinnerList(LanguageTypeImpl.getNameList(), mSpinnerHintLanguagesType)));
    }

    @Override
    public void setUpCandidateSpinner(final Spinner candidateTypeSpinner) {
        candidateTypeSpinner.setAdapter(new SpinnerHintAdapter(this, android.R.layout.simple_spinner_item,
                SpinnerHintAdapter.generateSpinnerList(CandidateTypeImpl.getAllTestTypeNames(), mSpinnerHintTestCategory)));
    }

    /**
     * Valid when a language, not the hint, is selected.
     */
    @Override
    public boolean validateLanguageSpinner(final Spinner spinner) {
        return LanguageTypeImpl.getNameList().contains(spinner.getSelectedItem().toString());
    }

    /**
     * -1 when no candidate type is stored.
     */
    @Override
    public int getCurrentStoredCandidatePosition() {
        return CandidateTypeImpl.getAllTestTypeNames().indexOf(CandidatePreferencesImpl.getCandidateDisplayedNameOrNull(this));
    }

    /**
     * -1 when no language name is stored.
     */
    @Override
    public int getCurrentStoredLanguagePosition() {
        return LanguageTypeImpl.getNameList().indexOf(CITBPreferenceUtils.getVoiceOverLanguage(this));
    }

    @Override
    public List<? extends ICandidateType> getAllTestTypes() {
        return Arrays.asList(CandidateTypeImpl.values());
    }
}
