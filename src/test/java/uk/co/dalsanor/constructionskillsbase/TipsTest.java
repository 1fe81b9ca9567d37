/*
 * Drives a question session through its first flag press and checks the Poppy tip that follows.
 * The tip appears with its title, text and a stored preference, and its negative button closes all
 * three of its windows, calling the dismiss listener once. The gesture icon is hidden once it ends
 * its round, and a second flag press brings no new tip. registerCandidate runs first so the
 * preferences and shared state are fresh, and the choreographer is paused before the activity is
 * built so that idling the looper drives the tip's animations.
 */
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;
import uk.co.dalsanor.poppy.Poppy;

/** The first-run tips shown by Poppy. */
@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    /**
     * Robolectric gives each test its own application, so the preferences read and written through
     * it start from what registerCandidate puts there.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The first flag shows the "did you know" tip over the question, once. Frames here wait for
     * the host's clock, so the tip's gesture icons animate as the looper runs.
     */
    @Test
    public void theFirstFlagShowsItsTipOnce() {
        TestSupport.registerCandidate(context);
        ShadowChoreographer.setPaused(true);
        Intent quick = new Intent().setClass(context, VariantConfig.getQuestionActivityClass())
                .putExtra("selection_type", "practice_questions_by_category").putExtra("question_count", 20);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, quick).setup().get();
        // Questions load in the background, so the flag menu is pressed only once a question box
        // exists; the assert fails if none appears within idleUntil's wait.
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
        // The tip's shown state is kept in preferences, not only on the activity.
        assertTrue(PreferenceUtils.getSharedPreference(context).getBoolean("gesture_first_flag", false));

        // Lets the tip's animations run 1.5 s of the looper's clock before it is closed, so the
        // close happens while they are already going.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // A one-element array, because the lambda may only capture effectively final locals; it
        // counts the dismiss calls.
        int[] dismissed = {0};
        // The tip's own listener is kept and called from the wrapper, so its dismiss handling
        // still runs while the call is counted.
        Poppy.OnDismissListener shown = tip.onDismissListener;
        tip.setOnDismissListener(p -> {
            dismissed[0]++;
            shown.onDismiss(p);
        });
        content.findViewById(R.id.button_negative).performClick();
        assertEquals(1, dismissed[0]);
        assertFalse(tip.popupTextWindow.isShowing());
        assertFalse(tip.popupBackground.isShowing());
        assertFalse(tip.popupIconWindow.isShowing());
        // Once closed, the gesture icons end their round and stay hidden.
        View icon = tip.popupIconWindow.getContentView().findViewById(R.id.gesture_icon_1);
        // Thirty steps of 100 ms cover 3 s. The first 14 steps give the icon time to end its
        // round, and from step 14 on (1.5 s after the close) it must be invisible at every step.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertTrue(i < 14 || icon.getVisibility() == View.INVISIBLE);
        }
        shadowOf(activity).clickMenuItem(R.id.menu_flag);
        // assertSame proves the activity still holds the very same Poppy, so the second press made
        // no new tip.
        assertSame("no second tip", tip, activity.poppy);
    }
}
