package uk.co.citb.map.base;

import android.content.Context;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.CandidatePreferencesImpl;
import uk.co.dalsanor.constructionskillsbase.CandidateTypeImpl;
import uk.co.dalsanor.constructionskillsbase.LanguageTypeImpl;
import uk.co.dalsanor.constructionskillsbase.UserDetailsFragment;
import uk.co.dalsanor.imagitechlibrary.SpinnerHintAdapter;

/**
 * User details page for the MAP candidate types and the voice-over languages. Both spinners start
 * with their hint item, so a stored position is shown one item further down.
 */
public class MapUserDetailsFragment extends UserDetailsFragment {

    public static MapUserDetailsFragment newInstance() {
        return new MapUserDetailsFragment();
    }

    @Override
    public void setUpCandidateSpinner(final FragmentActivity activity, Spinner candidateTypeSpinner) {
        candidateTypeSpinner.setAdapter(new SpinnerHintAdapter(activity, android.R.layout.simple_spinner_item,
                SpinnerHintAdapter.generateSpinnerList(CandidateTypeImpl.getAllTestTypeNames(),
                        getString(R.string.spinner_hint_test_category))));
        setStoredOrDefaultItem(activity, candidateTypeSpinner);
    }

    @Override
    public void setUpLanguageSpinner(Context context, Spinner mLanguagesTypeSpinner) {
        mLanguagesTypeSpinner.setAdapter(new SpinnerHintAdapter(context, android.R.layout.simple_spinner_item,
                SpinnerHintAdapter.generateSpinnerList(LanguageTypeImpl.getNameList(),
                        getString(R.string.spinner_hint_voice_over_language))));
        mLanguagesTypeSpinner.setSelection(getCurrentStoredLanguagePosition(context) + 1);
    }

    /**
     * -1 when no language name is stored.
     */
    @Override
    public int getCurrentStoredLanguagePosition(Context activity) {
        return LanguageTypeImpl.getNameList().indexOf(CITBPreferenceUtils.getVoiceOverLanguage(activity));
    }

    /**
     * Selects the stored candidate type, or the default type when none is stored.
     */
    @Override
    public void setStoredOrDefaultItem(Context activity, Spinner mTestTypeSpinner) {
        String candidateName = CandidatePreferencesImpl.getDisplayedNameFromMask(
                CandidatePreferencesImpl.getCandidateMask(activity), CandidateTypeImpl.DEFAULT);
        mTestTypeSpinner.setSelection(CandidateTypeImpl.getAllTestTypeNames().indexOf(candidateName) + 1);
    }
}
