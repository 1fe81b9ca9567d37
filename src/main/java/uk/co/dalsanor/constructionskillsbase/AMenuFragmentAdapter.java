package uk.co.dalsanor.constructionskillsbase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The main menu's content pages, in the order of SelectorPagerAdapter.SelectorType: useful
 * information, knowledge questions, progress, setting out and user details. The variant supplies
 * the user details page.
 */
public abstract class AMenuFragmentAdapter extends FragmentPagerAdapter {

    public AMenuFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (SelectorPagerAdapter.SelectorType.values()[position]) {
            case USEFUL_INFO:
                return new UsefulInfoMenuFragment();
            case KNOWLEDGE_QUESTION:
                return new QuestionMenuFragment();
            case PROGRESS_REPORTS:
                return new ProgressMenuFragment();
            case SETTING_OUT:
                return new SettingOutMenuFragment();
            default:
                return getUserDetailsFragment();
        }
    }

    @Override
    public int getCount() {
        return SelectorPagerAdapter.SelectorType.values().length;
    }

    public abstract Fragment getUserDetailsFragment();
}
