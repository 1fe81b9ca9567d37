package uk.co.dalsanor.constructionskillsbase;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import uk.co.citb.map.base.MapUserDetailsFragment;

/**
 * Class to return the Fragments for use within the menu fragment ViewPager activity.
 */
public class MenuFragmentAdapterImpl extends AMenuFragmentAdapter {

    public MenuFragmentAdapterImpl(FragmentManager fm) {
        super(fm);
    }

    /**
     * The user details page uses the map user details fragment, built fresh on each call.
     */
    @Override
    public Fragment getUserDetailsFragment() {
        return MapUserDetailsFragment.newInstance();
    }

}
