/*
 * Hosts the pager of help pages as a fullscreen dialog fragment. Its arguments say whether it
 * opened inside a test and whether exam mode is on, and they carry the text for the first page.
 * onCreate reads these arguments. onViewCreated builds a MenuFragmentPagerAdapter from them and
 * hands it to PagingVideoHelper along with the pager and the page indicator. The next button moves
 * forward one page, and the dismiss button either finishes the host activity or, inside a test,
 * only closes the dialog.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.viewpagerindicator.CirclePageIndicator;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.onboardingvideos.ui.AHelpVideoVideoPagerAdapter;
import uk.co.dalsanor.onboardingvideos.ui.APagingHelpVideoFragment;
import uk.co.dalsanor.onboardingvideos.ui.FullscreenDialogDelegate;
import uk.co.dalsanor.onboardingvideos.ui.PagingVideoHelper;

public class PagingHelpVideoFragment extends APagingHelpVideoFragment {

    @BindView(R.id.help_pager) public ViewPager pager;
    @BindView(R.id.pager_indicator) public CirclePageIndicator pagerIndicator;
    @BindView(R.id.button_help_next) public Button nextButton;
    /**
     * Prepares the pager and its indicator once the adapter exists in onViewCreated.
     */
    public final PagingVideoHelper pagingVideoHelper = new PagingVideoHelper();
    public Unbinder unbinder;
    public boolean inTestSession = false;
    public CharSequence helpText;
    public boolean examMode = false;

    /**
     * This is the only factory. A fragment made without arguments keeps both flags false and
     * helpText null, so it shows the out-of-test pages.
     */
    public static PagingHelpVideoFragment newInTestInstance(CharSequence helpText, boolean examMode) {

        PagingHelpVideoFragment helpVideoFragment = new PagingHelpVideoFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean("in_test", true);
        arguments.putCharSequence("help_text", helpText);
        arguments.putBoolean("exam_mode", examMode);
        helpVideoFragment.setArguments(arguments);

        return helpVideoFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The delegate supplies the fullscreen dialog theme and a white fill colour, and it is
        // registered before super.onCreate is called.
        registerFullscreenDialogDelegate(new FullscreenDialogDelegate(R.style.Theme_Citb_Light_FullscreenDialog, R.color.citb_white));

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Reset to false, so a missing argument falls back to the out-of-test pages.
        inTestSession = false;

        if (arguments != null) {
            inTestSession = arguments.getBoolean("in_test", inTestSession);
            helpText = arguments.getCharSequence("help_text");
            // A missing help_text leaves helpText null, which then reaches the first TextFragment
            // in a test.
            examMode = arguments.getBoolean("exam_mode", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View dialogRootView = inflater.inflate(R.layout.fragment_dialog_paging_help_video, container, false);

        // Butterknife stuff:
        unbinder = ButterKnife.bind(this, dialogRootView);

        // Register ourselves with parent view controller:
        registerPager(pager);
        registerNextButton(nextButton);

        return dialogRootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Pager:
        adapter = createNewPagerAdapter(helpText);
        // adapter is the inherited field. It is built here because the pager was bound in
        // onCreateView, and the helper needs both the pager and the adapter.
        pagingVideoHelper.prepareAdapter(pager, adapter, this);

        // Indicator:
        pagingVideoHelper.prepareIndicator(pagerIndicator, adapter, pager);

        // With a single page there is no next page, so the button is hidden;
        // MenuFragmentPagerAdapter always reports 4 or 5 pages, so this applies only to other
        // adapters from createNewPagerAdapter.
        if (adapter.getCount() == 1) {
            view.findViewById(R.id.button_help_next).setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        unbinder.unbind();

    }

    /**
     * The argument, not the field, is the text that reaches the adapter; the two flags are taken
     * from the fields.
     */
    public AHelpVideoVideoPagerAdapter createNewPagerAdapter(CharSequence helpText) {
        return new MenuFragmentPagerAdapter(this, inTestSession, helpText, examMode);
    }


    @OnClick(R.id.button_dismiss)
    public void onDismissClicked() {

        // Outside a test, the host activity is finished. Inside a test only this dialog is
        // dismissed, and state loss is allowed so that dismissing after the state has been saved
        // does not throw.
        if (!inTestSession) {
            getActivity().finish();

        } else {
            dismissAllowingStateLoss();

        }

    }

    @OnClick(R.id.button_help_next)
    public void onNext(){
        // On the last page the index goes past the end, and ViewPager clamps it, so the pager
        // stays on the last page.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

}
