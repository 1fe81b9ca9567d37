/*
 * Provides factory methods for the four help video pages. Each method pairs one file from VIDEOS
 * with its title and content strings from resources. The menu navigation and question style pages
 * pass a timed list of three content strings. The other two pages pass a single block of content.
 */
package uk.co.dalsanor.constructionskillsbase.help.ui;

import android.content.Context;
import android.util.Pair;

import java.util.Arrays;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class HelpVideos {

    /**
     * Each factory depends on a fixed index: 0 menu navigation, 1 question style practice, 2 test
     * flag, 3 test review. Reordering this array changes which video each factory uses.
     */
    public static final String[] VIDEOS = {
            "menu navigation long scroll 1080.mov",
            "practise by style.mov",
            "in-test menu 1080.mov",
            "review 1080.mov"
    };

    public static HelpVideoFragment newMenuNavigation(Context context) {
        String videoFileName = VIDEOS[0];
        String htmlFormattedContent_1 = context.getString(R.string.info_content_menu_navigation_1);
        String htmlFormattedContent_2 = context.getString(R.string.info_content_menu_navigation_2);
        String htmlFormattedContent_3 = context.getString(R.string.info_content_menu_navigation_3);
        // The offsets 0, 4000 and 10000 mark where each of the three content strings begins; the
        // first begins at 0, so content is available from the start.
        List<Pair<Integer, String>> helpContentTimingItems = Arrays.asList(
                Pair.create(0, htmlFormattedContent_1),
                Pair.create(4000, htmlFormattedContent_2),
                Pair.create(10000, htmlFormattedContent_3)
        );
        String title = context.getString(R.string.info_title_menu_navigation);
        return HelpVideoFragment.newInstanceWithTimings(videoFileName, title, helpContentTimingItems);
    }

    public static HelpVideoFragment newQuestionStylePractice(Context context) {
        String videoFileName = VIDEOS[1];
        String htmlFormattedContent_1 = context.getString(R.string.info_content_question_style_practice_1);
        String htmlFormattedContent_2 = context.getString(R.string.info_content_question_style_practice_2);
        String htmlFormattedContent_3 = context.getString(R.string.info_content_question_style_practice_3);
        // Uses the same three-part layout, with later switch points at 7000 and 11000.
        List<Pair<Integer, String>> helpContentTimingItems = Arrays.asList(
                Pair.create(0, htmlFormattedContent_1),
                Pair.create(7000, htmlFormattedContent_2),
                Pair.create(11000, htmlFormattedContent_3)
        );
        String title = context.getString(R.string.info_title_question_style_practice);
        return HelpVideoFragment.newInstanceWithTimings(videoFileName, title, helpContentTimingItems);
    }

    /**
     * Uses the test flag title and content with the third video, as one untimed block.
     */
    public static HelpVideoFragment newAdvancedFeatures(Context context) {
        String videoFileName = VIDEOS[2];
        String title = context.getString(R.string.info_title_test_flag);
        String content = context.getString(R.string.info_content_test_flag);
        return HelpVideoFragment.newInstance(videoFileName, title, content);
    }

    /**
     * Uses the fourth video with the test review title and content, as one untimed block.
     */
    public static HelpVideoFragment newTestReview(Context context) {
        String videoFileName = VIDEOS[3];
        String title = context.getString(R.string.info_title_test_review);
        String content = context.getString(R.string.info_content_test_review);
        return HelpVideoFragment.newInstance(videoFileName, title, content);
    }
}
