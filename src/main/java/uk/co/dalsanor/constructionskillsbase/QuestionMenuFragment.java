/*
 * The main question-practice menu: eight buttons open the quick, category, flagged, exam, book,
 * search, problem-question and by-style screens. onViewCreated finds the buttons and records the
 * flagged button's text colour. onActivityCreated wires the listeners, counts flagged questions
 * and type 1 sessions in the dataset database, and dims and unhooks the flagged and
 * problem-question buttons when they have nothing to show. onClick launches the screen for the
 * tapped id and hands a label to onClickProcessed for telemetry. The practice exam opens directly
 * only after three type 1 sessions; until then ExamAdvisoryDialogFragment offers a quick practice
 * or the mock test anyway.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionManager;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionSelectionStrategy;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.imagitechlibrary.IDbTable;

public class QuestionMenuFragment extends Fragment implements View.OnClickListener {
    public Button mBtn_quick_test;
    /**
     * Set in onActivityCreated to true only when at least 3 sessions rows have type=1; onClick
     * reads it for the practice exam button.
     */
    public boolean allowExamMode;
    public Button mBtn_customise_test;
    public Button mBtn_flagged_test;
    public Button mBtn_practiceExam;
    public Button mBtn_questionBook;
    public Button mBtn_questionSearch;
    public Button mBtn_problem_questions;
    public Button mBtn_practiceByStyle;

    /**
     * The flagged button's normal text colour. It is restored when a button is active, and its RGB
     * is the base of the dimmed colour.
     */
    public int mCurrentButtonColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtn_quick_test = (Button)view.findViewById(R.id.button_quick_test);
        mBtn_customise_test = (Button)view.findViewById(R.id.button_customise_test);
        mBtn_practiceExam = (Button)view.findViewById(R.id.button_practice_exam);
        mBtn_questionBook = (Button)view.findViewById(R.id.button_question_book);
        mBtn_questionSearch = (Button)view.findViewById(R.id.button_question_search);
        mBtn_flagged_test = (Button)view.findViewById(R.id.button_flagged_test);
        mBtn_problem_questions = (Button)view.findViewById(R.id.button_problem_questions);
        mBtn_practiceByStyle = (Button)view.findViewById(R.id.button_practice_by_style);

        // This must be captured before onActivityCreated can apply the dimmed colour; reading it
        // later could record the dimmed value.
        mCurrentButtonColor = mBtn_flagged_test.getCurrentTextColor();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtn_quick_test.setOnClickListener(this);
        mBtn_customise_test.setOnClickListener(this);
        mBtn_practiceExam.setOnClickListener(this);
        mBtn_questionBook.setOnClickListener(this);
        mBtn_questionSearch.setOnClickListener(this);
        mBtn_practiceByStyle.setOnClickListener(this);
        FragmentActivity activity = getActivity();
        // The same database handle serves both count queries and is closed once they are done.
        CITBDatasetDatabaseFromPackage dsd = CITBDatasetDatabaseFromPackage.getInstance(activity);
        IDbTable<QuestionProgress> pT = dsd.getDbReferencer().getQuestionProgressTable();
        // Counts progress rows with flagged set to 1; only _id is requested because only the row
        // count is used.
        String selection = "flagged=?";
        String [] selectionArgs = new String[]{Integer.toString(1)};
        // only used by query's count
        String [] colsToReturn = new String[]{ "_id" };
        Cursor cursor = pT.query(selection, selectionArgs, colsToReturn);
        int flaggedQuestions = 0;
        // If moveToFirst fails there are no rows, so the count stays 0; the cursor is closed in
        // either case.
        if (cursor != null && cursor.moveToFirst()) {
            flaggedQuestions = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        int cnt = 0;
        // count the exam sessions
        cursor = dsd.getDbReferencer().getSessionsTable().query("type=1", null, new String[]{ "_id" });
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cnt = cursor.getCount();
            }
            cursor.close();
        }
        // For example, 2 matching sessions leave the exam gated behind the advisory dialog, while
        // 3 or more allow it directly.
        allowExamMode = (cnt >= 3);
        dsd.close();
        // gray out the flagged button
        boolean disableButton = (flaggedQuestions <= 0);
        // Alpha 76 of 255 is about 30% opacity, while the button's own red, green and blue are
        // kept.
        int dimColor = Color.argb(76, Color.red(mCurrentButtonColor),
                Color.green(mCurrentButtonColor), Color.blue(mCurrentButtonColor));
        // Dimming is paired with removing the listener, so a tap on an empty flagged button never
        // reaches onClick. The else branch restores both the colour and the listener.
        if (disableButton) {
            mBtn_flagged_test.setTextColor(dimColor);
            mBtn_flagged_test.setOnClickListener(null);
        } else {
            mBtn_flagged_test.setTextColor(mCurrentButtonColor);
            mBtn_flagged_test.setOnClickListener(this);
        }

        QuestionSelectionStrategy qss =
                new QuestionSelectionStrategy(QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS);
        // The same strategy and test type as ProblemQuestionsListActivity are used, so this button
        // reflects the list that screen would load.
        List<TheoryQuestion> questionList = new QuestionManager(activity, qss, null,
                CandidatePreferencesImpl.getCandidateTestType(activity)).getQuestionList();
        // gray out the problem questions button if required
        boolean hasPqs = (questionList != null && questionList.size() > 0);
        if (!hasPqs) {
            mBtn_problem_questions.setTextColor(dimColor);
            mBtn_problem_questions.setOnClickListener(null);
        } else {
            mBtn_problem_questions.setTextColor(mCurrentButtonColor);
            mBtn_problem_questions.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        FragmentActivity activity = getActivity();
        // label stays null for an unmatched id, and onClickProcessed then logs nothing.
        String label = null;
        if (viewId == R.id.button_quick_test) {
            Intent quickTestAct = new Intent().setClass(activity, VariantConfig.getQuestionActivityClass());
            quickTestAct.putExtra("selection_type", "practice_questions_by_category");
            // A fixed 20 questions, the same as the advisory dialog's practice option.
            quickTestAct.putExtra("question_count", 20);
            startActivity(quickTestAct);
            label = "quick_practice";
        } else if (viewId == R.id.button_customise_test) {
            startActivity(new Intent().setClass(activity, CategoriesActivity.class));
            label = "practise_by_category";
        } else if (v.getId() == R.id.button_practice_exam) {
            if (allowExamMode) {
                Intent examAct = new Intent(activity, VariantConfig.getQuestionActivityClass());
                examAct.putExtra("selection_type", "practice_exam");
                examAct.putExtra("question_count",
                        QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION.getDefaultSize());
                startActivity(examAct);
            } else {
                ExamAdvisoryDialogFragment f = new ExamAdvisoryDialogFragment();
                FragmentManager fm = getFragmentManager();
                f.show(fm, "exam_advisory");
            }
            // The exam label is logged whether the exam or the advisory dialog was opened.
            label = "exam";
        } else if (viewId == R.id.button_question_book) {
            Intent questionBookAct = new Intent(activity, BookCategoryActivity.class);
            startActivity(questionBookAct);
            label = "question_book";
        } else if (viewId == R.id.button_question_search) {
            // search all questions
            Intent search = new Intent(activity, VariantConfig.getQuestionActivityClass());
            search.putExtra("selection_type", "question_search_view");
            search.putExtra("question_ids", new String[0]);
            search.putExtra("question_count", 0);
            startActivity(search);
            label = "question_search";
        } else if (viewId == R.id.button_flagged_test) {
            Intent flaggedTestAct = new Intent().setClass(activity, VariantConfig.getQuestionActivityClass());
            flaggedTestAct.putExtra("selection_type", "practice_questions_by_category");
            // No question_count is sent here; only the flagged flag and the category selection
            // type.
            flaggedTestAct.putExtra("flagged", true);
            startActivity(flaggedTestAct);
            label = "practise_flagged";
        } else if (viewId == R.id.button_problem_questions) {
            startActivity(new Intent().setClass(activity, ProblemQuestionsListActivity.class));
            label = "practise_problem_questions";
        } else if (viewId == R.id.button_practice_by_style) {
            Intent practiceByStyleActivity = new Intent(activity, PractiseByStyleActivity.class);
            startActivity(practiceByStyleActivity);
            label = "practise_by_style";
        }
        onClickProcessed(activity, label);
    }

    public void onClickProcessed(Context context, String label) {
        // android.text.TextUtils.isEmpty is true for null as well as "", so clicks that matched no
        // button are not logged.
        if (!TextUtils.isEmpty(label)) {
            TelemetryHelperKt.logNavigationEvent(context, label, "menu");
        }
    }

    /**
     * Offers a quick practice run or the mock test when fewer than three type 1 sessions exist. It
     * is a static nested class, so Android can recreate it without an outer fragment instance.
     */
    public static class ExamAdvisoryDialogFragment extends AppCompatDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.exam_advisory_title)
                    .setMessage(R.string.exam_advisory_message)
                    .setPositiveButton(R.string.practice_mode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The positive button repeats the quick practice launch: 20 questions
                            // selected by category.
                            Intent quickTestAct = new Intent().setClass(getContext(),
                                    VariantConfig.getQuestionActivityClass());
                            quickTestAct.putExtra("selection_type",
                                    "practice_questions_by_category");
                            quickTestAct.putExtra("question_count", 20);
                            startActivity(quickTestAct);
                        }
                    })
                    .setNegativeButton(R.string.mock_test, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The negative button starts the full mock exam even though the
                            // session threshold has not been met, using the same extras as the
                            // direct exam path.
                            Intent examAct = new Intent(getContext(), VariantConfig.getQuestionActivityClass());
                            examAct.putExtra("selection_type", "practice_exam");
                            examAct.putExtra("question_count",
                                    QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION.getDefaultSize());
                            startActivity(examAct);
                        }
                    })
                    .create();
        }
    }
}
