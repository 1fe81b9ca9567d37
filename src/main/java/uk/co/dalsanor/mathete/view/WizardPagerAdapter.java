package uk.co.dalsanor.mathete.view;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.example.android.wizardpager.wizard.model.AbstractWizardModel;
import com.example.android.wizardpager.wizard.model.Page;

/**
 * Ties a wizard model to the pager that shows its pages and the fragment manager that holds them.
 * AQuestionActivity only constructs it, so it keeps the three and does nothing more.
 */
public class WizardPagerAdapter<P extends Page<P>, PL> {

    /*****START declaration of class fields*****/
    public final FragmentManager mFragmentManager;
    public final AbstractWizardModel<P, PL> mWizardModel;
    public final ViewPager mPager;
    /*****END declaration of class fields*****/

    public WizardPagerAdapter(FragmentManager fragmentManager, AbstractWizardModel<P, PL> wizardModel, ViewPager pager) {
        this.mFragmentManager = fragmentManager;
        this.mWizardModel = wizardModel;
        this.mPager = pager;
    }
}
