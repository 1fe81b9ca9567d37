package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;
import uk.co.dalsanor.poppy.Poppy;

/** The first-run tips shown by Poppy. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The first flag shows the "did you know" tip over the question, once. The tip's gesture icons
     * animate for as long as it is open, so the main looper is not run while it shows (the host
     * runs frames without moving its clock).
     */
    @Test
    public void theFirstFlagShowsItsTipOnce() {
        TestSupport.registerCandidate(context);
        Intent quick = new Intent().setClass(context, VariantConfig.getQuestionActivityClass())
                .putExtra("selection_type", "practice_questions_by_category").putExtra("question_count", 20);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, quick).setup().get();
        assertTrue(TestSupport.idleUntil(() -> activity.getCurrentQuestionBox() != null));

        shadowOf(activity).clickMenuItem(R.id.menu_flag);
        Poppy tip = activity.poppy;
        assertNotNull(tip);
        assertTrue(tip.popupTextWindow.isShowing());
        assertTrue(tip.popupIconWindow.isShowing());
        View content = tip.popupTextWindow.getContentView();
        assertEquals(context.getString(R.string.title_did_you_know),
                ((TextView) content.findViewById(R.id.poppy_title)).getText().toString());
        assertEquals("Press and hold the question to flag it for later.",
                ((TextView) content.findViewById(R.id.poppy_content)).getText().toString());
        assertTrue(PreferenceUtils.getSharedPreference(context).getBoolean("gesture_first_flag", false));

        content.findViewById(R.id.button_negative).performClick();
        assertFalse(tip.popupTextWindow.isShowing());
        assertFalse(tip.popupBackground.isShowing());
        assertFalse(tip.popupIconWindow.isShowing());
        shadowOf(activity).clickMenuItem(R.id.menu_flag);
        assertSame("no second tip", tip, activity.poppy);
    }
}
