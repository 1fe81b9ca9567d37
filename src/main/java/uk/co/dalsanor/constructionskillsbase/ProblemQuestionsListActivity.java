/*
 * Shows the candidate's problem questions as a list and lets them open one question or start a
 * practice run of a chosen size. onCreate binds views, loads the questions through QuestionManager
 * with the view-problem-questions strategy, fills the list through QuestionListAdapter and sizes
 * the seek bar. updateCountUi then clamps the count and resets the bar's max to the list size.
 * Seek bar changes go through onProgressChanged, which rewrites the count text and enables the
 * start button only for a non-zero count. Both launches open the question activity chosen by
 * VariantConfig, with a selection_type extra plus either the tapped position or the seek bar
 * count.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionManager;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionSelectionStrategy;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils;
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils;

public class ProblemQuestionsListActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    @BindView(android.R.id.list)
    public ListView listView;

    @BindView(R.id.seekBar_question_count)
    public SeekBar mSeekBar_question_count;

    @BindView(R.id.problem_questions_question_count_text)
    public TextView mTv_questionCountText;

    @BindView(R.id.button_problem_questions_test)
    public Button mBtn_start;

    public List<TheoryQuestion> questionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_questions_list);
        // Binding must happen before any field is touched: it fills listView, the seek bar, the
        // count text and the start button, and wires the list item and button click handlers.
        ButterKnife.bind(this);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final QuestionSelectionStrategy qss =
                new QuestionSelectionStrategy(QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS);
        // questionList must be set before updateCountUi runs, because updateCountUi reads its size
        // to set the seek bar's max.
        questionList = new QuestionManager(this, qss, null, CandidatePreferencesImpl.getCandidateTestType(this)).getQuestionList();

        listView.setAdapter(new QuestionListAdapter(this, questionList));

        // These values are provisional, since updateCountUi replaces the max with the real list
        // size. They are set before the listener is attached, so they fire no onProgressChanged.
        mSeekBar_question_count.setMax(20);
        mSeekBar_question_count.setProgress(20);
        // Once the listener is attached, any progress change made by updateCountUi reaches
        // onProgressChanged, which sets the text and the start button state.
        mSeekBar_question_count.setOnSeekBarChangeListener(this);
        //set up start button
        updateCountUi(mSeekBar_question_count.getProgress());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.problem_questions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation goes to the app's home screen through CITBNavUtils rather than simply
            // finishing this activity.
            CITBNavUtils.navigateToHome(this);
            return true;
        } else if (item.getItemId() == R.id.menu_help) {
            HelpDialogUtils.show(this, R.string.help_title, R.string.help_problem_questions, R.string.close_button);
            // The label matches the one QuestionMenuFragment logs when it opens this screen.
            TelemetryHelperKt.logHelpEvent(this, "practise_problem_questions");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @OnItemClick(android.R.id.list)
    public void onItemClick(int position) {
        Intent problemQuestionsAct = new Intent().setClass(this, VariantConfig.getQuestionActivityClass());
        problemQuestionsAct.putExtra("selection_type", "view_problem_questions");
        // position is the row index in questionList, which is also the adapter's item id.
        problemQuestionsAct.putExtra("question_selected", position);
        startActivity(problemQuestionsAct);
    }

    @OnClick(R.id.button_problem_questions_test)
    public void onTestQuestions() {
        Intent problemQuestionsAct = new Intent().setClass(this, VariantConfig.getQuestionActivityClass());
        problemQuestionsAct.putExtra("selection_type", "practice_problem_questions");
        // When the button can be clicked, onProgressChanged has kept the count non-zero.
        problemQuestionsAct.putExtra("question_count", mSeekBar_question_count.getProgress());
        startActivity(problemQuestionsAct);
    }

    /**
     * Clamps the requested count into range and pushes it to the text and seek bar. With 12
     * questions and progress 20, the count becomes 12 and the max 12. With 0 requested and 8
     * questions, it becomes min(20, 8) = 8. With no questions, the count and max both become 0.
     */
    public void updateCountUi(int selectedQuestionCount) {
        int totalQuestionCount = questionList.size();
        if (selectedQuestionCount > totalQuestionCount) {
            selectedQuestionCount = totalQuestionCount;
        } else if (selectedQuestionCount == 0) {
            selectedQuestionCount = Math.min(20, totalQuestionCount);
        }
        String text = getQuestionCountText(selectedQuestionCount, totalQuestionCount);
        mTv_questionCountText.setText(text);
        mSeekBar_question_count.setMax(totalQuestionCount);
        mSeekBar_question_count.setProgress(selectedQuestionCount);
        mSeekBar_question_count.invalidate();
    }

    /**
     * The plural form is chosen by the total and formatted with the clamped count and the total,
     * for example 12 of 35. A zero total uses its own string instead, so the plural is never
     * formatted for an empty bank.
     */
    public String getQuestionCountText(int selectedQuestionCount, int totalQuestionCount) {
        String text;
        int count = selectedQuestionCount > totalQuestionCount ?
                totalQuestionCount : selectedQuestionCount;
        if (totalQuestionCount == 0) {
            text = getResources().getString(R.string.practise_problem_questions_wording_zero);
        } else {
            text = getResources()
                    .getQuantityString(R.plurals.practise_by_styles_wording, totalQuestionCount,
                            count, totalQuestionCount);
        }
        return text;
    }

    //<editor-fold desc="OnSeekBarChangeListener callbacks">

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The seek bar max serves as the total, and updateCountUi has set it to the question list
        // size.
        int max = seekBar.getMax();
        if (progress > max) {
            progress = max;
        }
        String wording = getQuestionCountText(progress, max);
        if (mTv_questionCountText != null) {
            mTv_questionCountText.setText(wording);
        }

        // A zero count disables the start button and dims it to half opacity, so a run of 0
        // questions can never be started.
        if (progress == 0) {
            mBtn_start.setEnabled(false);
            mBtn_start.setAlpha(0.5f);
        } else {
            mBtn_start.setEnabled(true);
            mBtn_start.setAlpha(1.0f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    //</editor-fold>
}
