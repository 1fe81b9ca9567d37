package uk.co.dalsanor.constructionskillsbase.questions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.MainActivity;
import uk.co.dalsanor.constructionskillsbase.QuestionMenuFragment;
import uk.co.dalsanor.constructionskillsbase.TestSupport;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.PracticeDragAndDropReorderingQuestionFragment;
import uk.co.dalsanor.draggableview.MultipleDraggableViewHelper;
import uk.co.dalsanor.dragawarelistview.DragAwareListView;

/** Steps of a question session as a candidate takes them: from the menu, through each question type. */
final class Sessions {

    private Sessions() {
    }

    /** Registers a candidate, opens the main menu and presses a button of the knowledge-questions page. */
    static Intent fromMenu(int buttonId) {
        TestSupport.registerCandidate(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QuestionMenuFragment menu = TestSupport.menuPage(main, QuestionMenuFragment.class);
        assertNotNull(menu);
        // Only what the button starts (the menu may have opened its first-run help already).
        while (next(main) != null) {
            continue;
        }
        menu.requireView().findViewById(buttonId).performClick();
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    static <A extends Activity> A launch(Class<A> type, Intent intent) {
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return activity;
    }

    /** The last session's controller, to take it through the lifecycle. */
    static ActivityController<QuestionActivity> controller;

    static QuestionActivity session(Intent intent) {
        controller = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        QuestionActivity activity = controller.get();
        assertTrue(TestSupport.idleUntil(() -> activity.updateCurrentScreenType() != null));
        return activity;
    }

    static Intent next(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static Fragment page(QuestionActivity activity) {
        return activity.updateCurrentScreenType();
    }

    static List<String> ids(QuestionActivity activity) {
        List<String> ids = new ArrayList<>();
        for (TheoryQuestion question : activity.questionManager.getQuestionList()) {
            ids.add(question.getUniqueID());
        }
        return ids;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        idle(500);
    }

    /** Marks the current question with the mark button and says whether the page shows it as right. */
    static boolean mark(QuestionActivity activity) {
        click(activity, R.id.button_bar_mark);
        return shownRight((QuestionFragment) page(activity));
    }

    /** Ends the session on its report page and returns the marked result. */
    static Bundle results(QuestionActivity activity) {
        activity.goToReviewOrResults();
        assertTrue(TestSupport.idleUntil(() -> activity.mAdapter.mMarkingCompleted));
        idle(500);
        return activity.questionManager.mSessionResult;
    }

    /** Answers the current question right or wrong the way its type is answered on screen. */
    static void answer(QuestionActivity activity, boolean right) {
        Fragment page = page(activity);
        if (page instanceof PracticeHotSpotQuestionFragment) {
            HotSpotView view = ((PracticeHotSpotQuestionFragment) page).hotSpotQuestionHelper.hotSpotView;
            assertTrue(TestSupport.idleUntil(view::isImageReady));
            // The mask of the sample image is opaque at 60-85 % across and 27-60 % down.
            tap(view, view.imageRect, right ? 0.7f : 0.2f, 0.45f);
        } else if (page instanceof PracticeHotAreaQuestionFragment) {
            HotAreaView view = ((PracticeHotAreaQuestionFragment) page).hotAreaQuestionHelper.hotAreaView;
            assertTrue(TestSupport.idleUntil(() -> view.imageRect != null && view.imageRect.width() > 0));
            // Areas are the thirds of the sample image; the crane zone on the right is the answer.
            tap(view, view.imageRect, right ? 0.8f : 0.2f, 0.5f);
        } else if (page instanceof PracticeDragAndDropImageQuestionFragment) {
            dropImages((PracticeDragAndDropImageQuestionFragment) page, right);
        } else if (page instanceof PracticeDragAndDropReorderingQuestionFragment) {
            order((PracticeDragAndDropReorderingQuestionFragment) page, right);
        } else {
            QuestionFragment question = (QuestionFragment) page;
            for (int position : choose(question, right)) {
                if (question instanceof PracticeDragAndDropTextQuestionFragment) {
                    dropText((DragAwareListView) question.mListView, question.mAnswersArray.get(position));
                } else {
                    ((ListView) question.mListView).setSelection(position);
                    idle(100);
                    View row = question.mListView.getChildAt(position - question.mListView.getFirstVisiblePosition());
                    // The text side of the row: a tap on an answer's picture enlarges it instead.
                    tap(row, new Rect(0, 0, row.getWidth(), row.getHeight()), 0.9f, 0.5f);
                }
            }
        }
        idle(500);
    }

    /** As many answers as the question needs: all the correct ones, or a wrong one first. */
    private static List<Integer> choose(QuestionFragment question, boolean right) {
        boolean[] correct = question.mCorrectAnswerArrays;
        int needed = question.getQuestion().getCorrectAnswerCount();
        List<Integer> chosen = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < question.getQuestion().getAnswerCount() && chosen.size() < needed; i++) {
                boolean wanted = pass == 0 ? correct[i] == right : correct[i];
                if (wanted && !chosen.contains(i)) {
                    chosen.add(i);
                }
            }
        }
        return chosen;
    }

    private static void dropText(DragAwareListView list, String answer) {
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.selectable_text);
            if (text != null && answer.equals(text.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        View dropArea = list.getDropAreaView();
        long down = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
        // Holding still starts the drag.
        idle(300);
        float y = dropArea.getTop() + dropArea.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Drops each picture on its own target, or each on the next one along. */
    private static void dropImages(PracticeDragAndDropImageQuestionFragment page, boolean right) {
        TheoryQuestion question = page.getQuestion();
        MultipleDraggableViewHelper helper = page.dragAndDropImageQuestionUiHelper.getMultipleDraggableViewHelper();
        int count = question.getTargetCount();
        for (int slot = 0; slot < question.getAnswerCount(); slot++) {
            Answer answer = question.getAnswers().get(question.getAnswerOrdering().get(slot));
            int target = 0;
            while (targets(question).get(target).getGroupIndex() != answer.getCorrectGroup()) {
                target++;
            }
            if (!right) {
                target = (target + 1) % count;
            }
            View draggable = helper.draggableViews.get(slot);
            ViewGroup drop = helper.targets.get(target);
            for (ViewGroup other : helper.targets) {
                other.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_STARTED, draggable, false));
            }
            drop.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENTERED, draggable, false));
            drop.dispatchDragEvent(drag(DragEvent.ACTION_DROP, draggable, false));
            for (ViewGroup other : helper.targets) {
                other.dispatchDragEvent(drag(DragEvent.ACTION_DRAG_ENDED, draggable, true));
            }
            idle(100);
        }
    }

    private static List<Target> targets(TheoryQuestion q) {
        return Arrays.asList(q.getTarget1(), q.getTarget2(), q.getTarget3(), q.getTarget4(), q.getTarget5(), q.getTarget6());
    }

    private static DragEvent drag(int action, View draggable, boolean result) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(draggable).setResult(result).build();
    }

    /** Puts the rows in their correct order by dragging their handles, or swaps the first two. */
    private static void order(PracticeDragAndDropReorderingQuestionFragment page, boolean right) {
        TheoryQuestion question = page.getQuestion();
        if (!right) {
            // The sample is stored out of order, and swapping its first two rows leaves it wrong.
            dragUp(page.uiHelper.recyclerView, 1);
            return;
        }
        for (int done = 0; done < question.getAnswerCount(); done++) {
            int position = 0;
            while (rank(question, page.uiHelper.adapter.getViewedOrder().get(position)) != done) {
                position++;
            }
            for (; position > done; position--) {
                dragUp(page.uiHelper.recyclerView, position);
            }
        }
    }

    private static int rank(TheoryQuestion question, int answerIndex) {
        int group = question.getAnswers().get(answerIndex).getCorrectGroup();
        int rank = 0;
        while (targets(question).get(rank).getGroupIndex() != group) {
            rank++;
        }
        return rank;
    }

    /** Drags a row by its handle until it passes the top of the row above. */
    static void dragUp(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View above = list.findViewHolderForAdapterPosition(position - 1).itemView;
        View handle = row.findViewById(R.id.handle);
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float to = y - (row.getTop() - above.getTop()) - 2;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y - 2, 0));
        for (int step = 1; step <= 3; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * step, MotionEvent.ACTION_MOVE, x, to - step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, to, 0));
        idle(500);
    }

    /** A finger press and release at a point given as fractions of a rectangle of the view. */
    static void tap(View view, Rect area, float across, float down) {
        float x = area.left + area.width() * across;
        float y = area.top + area.height() * down;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A single tap is confirmed once the double-tap time has passed.
        idle(400);
    }

    /** A finger held on the middle of a view until it counts as a long press. */
    static void longPress(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(700);
        view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** Whether the marked page shows the answer as right, read from what each type draws. */
    static boolean shownRight(QuestionFragment page) {
        try {
            // These two mark once their mask has loaded in the background.
            if (page instanceof PracticeHotSpotQuestionFragment) {
                HotSpotView view = ((PracticeHotSpotQuestionFragment) page).hotSpotQuestionHelper.hotSpotView;
                TestSupport.idleUntil(view::isMarked);
                return view.getMarkedResult();
            }
            if (page instanceof PracticeHotAreaQuestionFragment) {
                HotAreaView view = ((PracticeHotAreaQuestionFragment) page).hotAreaQuestionHelper.hotAreaView;
                TestSupport.idleUntil(view::isMarked);
                return view.getMarkedResult();
            }
        } catch (Exception e) {
            throw new IllegalStateException("not marked", e);
        }
        List<ImageView> verdicts = new ArrayList<>();
        if (page instanceof PracticeDragAndDropImageQuestionFragment) {
            int[] ids = {R.id.icVerdict1, R.id.icVerdict2, R.id.icVerdict3, R.id.icVerdict4, R.id.icVerdict5, R.id.icVerdict6};
            for (int i = 0; i < page.getQuestion().getTargetCount(); i++) {
                verdicts.add(page.requireView().findViewById(ids[i]));
            }
        } else {
            ViewGroup rows = page instanceof PracticeDragAndDropReorderingQuestionFragment
                    ? ((PracticeDragAndDropReorderingQuestionFragment) page).uiHelper.recyclerView : page.mListView;
            for (int i = 0; i < rows.getChildCount(); i++) {
                ImageView verdict = rows.getChildAt(i).findViewById(R.id.marked_symbol);
                if (verdict != null && verdict.getVisibility() == View.VISIBLE) {
                    verdicts.add(verdict);
                }
            }
        }
        assertTrue("no verdict shown", !verdicts.isEmpty());
        for (ImageView verdict : verdicts) {
            if (Shadows.shadowOf(verdict.getDrawable()).getCreatedFromResId() == R.drawable.ic_marked_wrong) {
                return false;
            }
        }
        return true;
    }
}
