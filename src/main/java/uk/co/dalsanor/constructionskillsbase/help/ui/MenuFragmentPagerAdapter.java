/*
 * Supplies the pages of the help pager, choosing each page from two flags. Outside a test there
 * are four video pages. Inside a test the first page is the given help text followed by videos,
 * and the review video is added only in exam mode. getCount and getItem must agree on these page
 * counts.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import uk.co.dalsanor.onboardingvideos.ui.AHelpVideoVideoPagerAdapter;

public class MenuFragmentPagerAdapter extends AHelpVideoVideoPagerAdapter {

    public PagingHelpVideoFragment pagingHelpVideoFragment;
    /**
     * Together with examMode, selects one of the three page layouts in getItem and the page count.
     */
    public final boolean inTestSession;
    public final CharSequence helpText;
    public final boolean examMode;

    public MenuFragmentPagerAdapter(PagingHelpVideoFragment pagingHelpVideoFragment,  boolean inTestSession,  CharSequence helpText,  boolean examMode) {
        super(pagingHelpVideoFragment.getChildFragmentManager());
        this.pagingHelpVideoFragment = pagingHelpVideoFragment;
        this.inTestSession = inTestSession;
        this.helpText = helpText;
        this.examMode = examMode;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        final FragmentActivity context = pagingHelpVideoFragment.getActivity();

        // Outside a test the pages are navigation, advanced features and question style practice,
        // then review at position 3 and at any higher position.
        if (!inTestSession) {
            if (position == 0) {
                fragment = HelpVideos.newMenuNavigation(context);

            } else if (position == 1) {
                fragment = HelpVideos.newAdvancedFeatures(context);

            } else if (position == 2) {
                fragment = HelpVideos.newQuestionStylePractice(context);

            } else {
                fragment = HelpVideos.newTestReview(context);

            }
        } else if (!examMode) {
            // In a test without exam mode, the review video is left out, and positions 3 and above
            // show question style practice.
            if (position == 0) {
                fragment = TextFragment.newInstance(helpText);

            } else if (position == 1) {
                fragment = HelpVideos.newMenuNavigation(context);
            } else if (position == 2) {
                fragment = HelpVideos.newAdvancedFeatures(context);

            } else {
                fragment = HelpVideos.newQuestionStylePractice(context);

            }
        } else {
            // Exam mode gives five pages, with the review video last at position 4.
            if (position == 0) {
                fragment = TextFragment.newInstance(helpText);

            } else if (position == 1) {
                fragment = HelpVideos.newMenuNavigation(context);

            } else if (position == 2) {
                fragment = HelpVideos.newAdvancedFeatures(context);

            } else if (position == 3) {
                fragment = HelpVideos.newQuestionStylePractice(context);

            } else {
                fragment = HelpVideos.newTestReview(context);

            }
        }

        return fragment;
    }

    @Override
    public int getCount() {

        // Example: inTestSession false gives 4 whatever examMode is; true with examMode false also
        // gives 4; only when both are true is the count 5.
        if (!inTestSession || !examMode) {
            return 4;
        }

        return 5;

    }
}
