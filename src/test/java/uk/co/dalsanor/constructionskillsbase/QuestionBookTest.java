/*
 * Checks that the question book reopens a category at the page the candidate left, and at the
 * first page after a shake is confirmed in a reset dialog. The test goes from MainActivity's
 * question menu to BookCategoryActivity, then opens and leaves QuestionActivity with the open and
 * leave helpers. Each opening builds a new QuestionActivity from the intent the category list
 * fired, so the saved page has to outlive the activity that set it. The accelerometer is added to
 * the shadow sensor manager before any activity is built, so the category screen can find it.
 */
package uk.co.dalsanor.constructionskillsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionActivity;

/** Question book by category, from the knowledge-questions menu page. */
@RunWith(RobolectricTestRunner.class)
public class QuestionBookTest {

    @After
    public void dropHelper() {
        // Resets the shared database instance after each test, so pages saved here do not carry
        // into the next test.
        CITBDatasetDatabaseFromPackage.resetInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bookReopensAtTheSavedPageAndAtTheFirstAfterAShakeReset() {
        Context app = RuntimeEnvironment.getApplication();
        TestSupport.registerCandidate(app);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = Shadows.shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> TestSupport.menuPage(main, QuestionMenuFragment.class) != null);
        TestSupport.menuPage(main, QuestionMenuFragment.class).getView().findViewById(R.id.button_question_book).performClick();
        BookCategoryActivity categories = Robolectric.buildActivity(BookCategoryActivity.class,
                MockExamTest.startedActivity(main, BookCategoryActivity.class)).setup().get();
        ListView list = categories.findViewById(android.R.id.list);
        // The category rows arrive after setup. More than one row means at least one real category
        // follows the "All" row at position 0.
        assertTrue(TestSupport.idleUntil(() -> list.getAdapter().getCount() > 1));
        assertEquals("All", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());

        ActivityController<QuestionActivity> book = open(categories, list);
        assertEquals(0, book.get().mPager.getCurrentItem());
        // Page 5 is set without smooth scrolling, so the current item changes at once.
        book.get().mPager.setCurrentItem(5, false);
        leave(book);
        book = open(categories, list);
        // This is a new QuestionActivity, so page 5 here shows the page was kept when the first
        // book was left.
        assertEquals(5, book.get().mPager.getCurrentItem());
        leave(book);

        // A reading of 0, 0, 30 goes straight to the registered listeners. The category screen is
        // expected to take it as a shake and add the dialog under the tag checked next.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 30}).build());
        assertTrue(TestSupport.idleUntil(() ->
                categories.getSupportFragmentManager().findFragmentByTag("reset_saved_book_pages") != null));
        DialogFragment reset = (DialogFragment) categories.getSupportFragmentManager().findFragmentByTag("reset_saved_book_pages");
        // Confirms the reset. The opening below must then start from page 0 again.
        reset.getDialog().findViewById(R.id.button_positive).performClick();

        book = open(categories, list);
        assertEquals(0, book.get().mPager.getCurrentItem());
    }

    /** Taps the first category (after "All") and starts the book the row asks for. */
    static ActivityController<QuestionActivity> open(BookCategoryActivity categories, ListView list) {
        // Row 1 is clicked because row 0 is "All". The started intent is read back and built by
        // hand, since Robolectric records the start but does not launch the activity.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent intent = MockExamTest.startedActivity(categories, QuestionActivity.class);
        ActivityController<QuestionActivity> book = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        // Waits for the adapter's marking flag, so the pager has its pages before callers read or
        // set the current item.
        assertTrue(TestSupport.idleUntil(() -> book.get().mAdapter.mMarkingCompleted));
        return book;
    }

    /** Back from the book: the session ends and the activity goes away. */
    static void leave(ActivityController<QuestionActivity> book) {
        // Back must finish the book. The controller is then driven through pause, stop and
        // destroy, so the teardown runs before the next open.
        book.get().onBackPressed();
        assertTrue(book.get().isFinishing());
        book.pause().stop().destroy();
    }
}
