/*
 * Connects ProblemQuestionsListActivity's annotated fields and handlers to views under a given
 * root view, and later releases them. The constructor looks up each required view by id and casts
 * it into the target field. It attaches listeners that forward list item clicks, with their
 * position, to onItemClick and button clicks to onTestQuestions. It keeps both views that carry
 * listeners so unbind can detach them. unbind may run only once; it clears the target, nulls each
 * bound field and removes the listeners.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class ProblemQuestionsListActivity_ViewBinding implements Unbinder {
  public ProblemQuestionsListActivity target;

  public View listViewView;

  public View testButtonView;

  public ProblemQuestionsListActivity_ViewBinding(final ProblemQuestionsListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, android.R.id.list, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, android.R.id.list, "field 'listView'", ListView.class);
    listViewView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p2);
      }
    });
    target.mSeekBar_question_count = Utils.findRequiredViewAsType(source, R.id.seekBar_question_count, "field 'mSeekBar_question_count'", SeekBar.class);
    target.mTv_questionCountText = Utils.findRequiredViewAsType(source, R.id.problem_questions_question_count_text, "field 'mTv_questionCountText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_problem_questions_test, "field 'mBtn_start' and method 'onTestQuestions'");
    target.mBtn_start = Utils.castView(view, R.id.button_problem_questions_test, "field 'mBtn_start'", Button.class);
    testButtonView = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after one another, so a
    // double tap starts the test once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTestQuestions();
      }
    });
  }

  @Override
  public void unbind() {
    ProblemQuestionsListActivity target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.mSeekBar_question_count = null;
    target.mTv_questionCountText = null;
    target.mBtn_start = null;

    ((AdapterView<?>) listViewView).setOnItemClickListener(null);
    listViewView = null;
    testButtonView.setOnClickListener(null);
    testButtonView = null;
  }
}
