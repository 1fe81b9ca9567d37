/*
 * Searches theory questions by text, lists the matches and opens the question activity on them.
 * Pressing search or enter runs QuestionSearchTask on a background thread. The task uses
 * QuestionSearcher to query the database. Its result returns on the main thread to onDataLoaded,
 * which fills the list, shows the count and test button, or shows an error. The question list and
 * animation flag survive recreation through the saved state. getNewInstanceArguments packs the
 * term, switch and list so a fragment created from those arguments shows the same results again
 * without searching.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.Swipable;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;

public class QuestionSearchFragment extends ListFragment implements Swipable {

    /**
     * True once the slide-up animation has started, or when the fragment was created from
     * arguments; stops the animation from running more than once.
     */
    public boolean mAnimatedAlready;
    public ListView mListView;
    public EditText mEt_questionSearchTerm;
    public TextView mTv_resultsCount;
    public QuestionListAdapter mListAdapter;
    public View mProgressBar;
    public TextView mTv_notify;
    public View mCtn_notify;
    public View mBtn_test;
    public View mCtn_test;
    public View mDiv_btn_test;
    public QuestionSearcher mSearcher;
    public QuestionSearchTask mSearchTask;
    public CompoundButton mSwt_includeAnswers;
    /**
     * Latest accepted results; null until a search succeeds or a list is restored, and read by
     * getQuestionIds and the saved state.
     */
    public List<TheoryQuestion> mQuestionList;

    /**
     * Used when the arguments carry no include_answers key.
     */
    public boolean mArgIncludeAnswers = true;
    public String mArgSearchTerm = null;
    /**
     * Set only on a fresh creation, not on restore, so onViewCreated applies the term and switch
     * from arguments only in that case.
     */
    public Bundle mArgs = null;

    public QuestionSearchFragment() {
    }

    public static QuestionSearchFragment newInstance(Bundle args) {
        QuestionSearchFragment newFragment = new QuestionSearchFragment();
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored state wins over arguments; mArgs stays null, so the argument term and switch
        // are not applied again.
        if(savedInstanceState != null){
            mAnimatedAlready = savedInstanceState.getBoolean("edit_box_animated_back");
            mQuestionList = (List<TheoryQuestion>) savedInstanceState.getSerializable("question_list");
        }
        else{
            mArgs = getArguments();
            if(mArgs != null){
                // Arriving with arguments means results are shown straight away, so the slide
                // animation is skipped.
                mAnimatedAlready = true;

                ArrayList<TheoryQuestion> questions = (ArrayList<TheoryQuestion>) mArgs.getSerializable("question_list");
                mArgIncludeAnswers = mArgs.getBoolean("include_answers",mArgIncludeAnswers);
                mQuestionList = questions;
                mArgSearchTerm = mArgs.getString("search_term");
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_question_search, container, false);
        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEt_questionSearchTerm = (EditText) view.findViewById(R.id.question_search_term_data);
        mTv_resultsCount  = (TextView) view.findViewById(R.id.question_search_result_counts);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mProgressBar = view.findViewById(R.id.loading_circle);
        mTv_notify = (TextView) view.findViewById(R.id.question_search_notify_text);
        mCtn_notify = view.findViewById(R.id.question_search_notify_container);
        mBtn_test = view.findViewById(R.id.button_question_search_test);
        mCtn_test = view.findViewById(R.id.container_question_search_test);
        mDiv_btn_test = view.findViewById(R.id.button_question_search_divider);
        mSwt_includeAnswers = (CompoundButton) view.findViewById(R.id.swt_questions_answers);


        if(savedInstanceState == null && getArguments() == null){
            // On a fresh start, push the search box down by half the results count height

            final float TRANSLATION_FADE_AMOUNT = 0.5f;

            // The runnable runs once just before the first draw, when the results count view has
            // been measured and getHeight returns its real height.
            OneShotPreDrawListener.add(mTv_resultsCount, new Runnable() {
                @Override
                public void run() {
                    float yFade = mTv_resultsCount.getHeight() * TRANSLATION_FADE_AMOUNT;
                    mEt_questionSearchTerm.setTranslationY(yFade);
                }
            });

        }

        mBtn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test button does nothing until a result list exists.
                if (mQuestionList != null) {

                    String[] ids = getQuestionIds();

                    Intent i = new Intent(getActivity(), VariantConfig.getQuestionActivityClass());
                    i.putExtra("selection_type", "practice_question_search");
                    i.putExtra("question_ids", ids);
                    i.putExtra("question_count", ids.length);
                    startActivity(i);
                }

            }
        });

        if(mArgs != null){
            if(!TextUtils.isEmpty(mArgSearchTerm)){
                mEt_questionSearchTerm.setText(mArgSearchTerm);
            }
        }

        // Set listener to perform a search on search/enter keypress
        mEt_questionSearchTerm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean actionCompleted = false;

                // Accepts the keyboard's search action or a hardware enter key-down; other events,
                // such as enter key-up, return false and are left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null &&
                                event.getAction() ==
                                KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() ==
                                        KeyEvent.KEYCODE_ENTER)) {

                    String termToSearch = v.getText().toString();

                    // The old count is cleared before the new search starts.
                    mTv_resultsCount.setText(null);

                    // If the search is empty, and there are no previous results
                    if (TextUtils.isEmpty(termToSearch) &&
                            (mListAdapter == null || mListAdapter.isEmpty())) {
                        // Completed, do nothing
                        actionCompleted = true;
                    } else {
                        hideNotifyText();

                        // Consume event
                        actionCompleted = true;

                        // Clear focus (removes cursor overlapping text)
                        v.clearFocus();

                        // The switch state at the moment of the key press decides whether answer
                        // text is searched.
                        performSearchAsync(termToSearch,mSwt_includeAnswers.isChecked());

                        // Hide the keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mEt_questionSearchTerm.getWindowToken(), 0);
                    }
                }
                // Returning true consumes the event, so default handling of the key does not run.
                return actionCompleted;
            }
        });

        if(mArgs != null){
            // The switch is set before its listener is attached below, so restoring it does not
            // start a search.
            mSwt_includeAnswers.setChecked(mArgIncludeAnswers);
        }

        mSwt_includeAnswers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Perform a new search
                Editable editable = mEt_questionSearchTerm.getText();
                // A switch change reruns the search only when the box holds a non-empty term.
                if (editable != null) {
                    String text = editable.toString();
                    if (!TextUtils.isEmpty(text)) {
                        performSearchAsync(text, isChecked);
                    }
                }
            }
        });

        // A restored or passed-in list is shown at once; otherwise the help text is shown.
        if(mQuestionList != null){
            onDataLoaded(mQuestionList);
        }
        else{
            showErrorText(getString(R.string.help_question_search));
        }

    }

    /**
     * Each call starts a new task and replaces mSearchTask, so onDestroyView cancels only the
     * latest one. AsyncTask parameters are strings, so the answers option travels as a marker
     * string, and null means questions only.
     */
    public final void performSearchAsync(String terms, boolean includeAnswers){
        QuestionSearchTask task = new QuestionSearchTask(mSearcher);
        mSearchTask = task;
        String other = null;
        if(includeAnswers){
            // doInBackground checks for this exact string.
            other = "include_answers";
        }
        task.execute(terms, other);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The searcher is created here with the activity as context; a search started before this
        // point would hand the task a null searcher.
        mSearcher = new QuestionSearcher(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still running when the views go delivers its result to no view.
        if(mSearchTask != null){
            // cancel(false) does not interrupt the running query, but AsyncTask then calls
            // onCancelled instead of onPostExecute, so onDataLoaded is not reached.
            mSearchTask.cancel(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("edit_box_animated_back", mAnimatedAlready);
        if(mQuestionList != null){
            // The cast needs the list to be Serializable at runtime.
            outState.putSerializable("question_list", (Serializable) mQuestionList);
        }
    }

    public final String[] getQuestionIds(){
        List<TheoryQuestion> questions = mQuestionList;
        // mQuestionList must be non-null here. The test button checks this, and list items exist
        // only after onDataLoaded has set it.
        int length = questions.size();
        String[] ids = new String[length];
        for (int i = 0; i < questions.size(); i++) {
            ids[i] = questions.get(i).getUniqueID();
        }

        return ids;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the question activity at the tapped position with every result id and this
        // fragment's arguments, so it can come back to these results, then finishes the hosting
        // activity.
        super.onListItemClick(l, v, position, id);

        String[] ids = getQuestionIds();

        FragmentActivity activity = getActivity();
        Intent i = new Intent(activity, VariantConfig.getQuestionActivityClass());
        i.putExtra("selection_type", "question_search_view");
        i.putExtra("question_ids", ids);
        i.putExtra("question_count", ids.length);
        i.putExtra("question_selected", position);
        i.putExtra("question_search_other_args", getNewInstanceArguments());
        startActivity(i);

        getActivity().finish();
    }

    /**
     * The adapter is dropped and the test container hidden, but mQuestionList keeps the previous
     * results.
     */
    public final void showErrorText(String text){
        showNotifyText();
        mTv_notify.setText(text);
        mTv_resultsCount.setText(null);
        mListAdapter = null;
        mListView.setAdapter(null);
        mCtn_test.setVisibility(View.INVISIBLE);
    }

    public final void onDataLoaded(List<TheoryQuestion> questionList){
        mProgressBar.setVisibility(View.INVISIBLE);
        // A null list from the searcher is reported as no results.
        if (questionList == null) {
            showErrorText(getString(R.string.search_error_no_results));
            focusEditShowKeyboard();
        } else {
            int countQuestions = questionList.size();
            // More than 100 results are rejected: 101 shows the too-many message, while 100 is
            // listed. mQuestionList then keeps its previous value.
            final int MAX_SIZE = 100;
            if (countQuestions > MAX_SIZE) {
                // Too many results to list
                showErrorText(getString(R.string.search_error_too_many_results));
                focusEditShowKeyboard();
            } else {
                // Only an accepted list replaces the stored results.
                mQuestionList = questionList;
                hideNotifyText();
                // Update list adapter, show test button
                mListAdapter = new QuestionListAdapter(getActivity(), mQuestionList);
                mListView.setAdapter(mListAdapter);
                mCtn_test.setVisibility(View.VISIBLE);
                mCtn_test.requestLayout();

                final float TRANSLATION_FADE_AMOUNT = -0.5f;
                float yFade = mTv_resultsCount.getHeight() * TRANSLATION_FADE_AMOUNT;

                if(!mAnimatedAlready){
                    // Only the button starts fully transparent; the divider is shifted left but
                    // keeps its current alpha before fading to 1.
                    mBtn_test.setAlpha(0);
                    final int normalPadding = getResources().getDimensionPixelSize(R.dimen.normal_padding);
                    // The button and divider start the padding left of their place and move right by
                    // the padding. With left 40 and padding 16, they start at 24 and end at 40.
                    mBtn_test.setTranslationX(-normalPadding);
                    mDiv_btn_test.setTranslationX(-normalPadding);
                    // Slide the search box up, then show the result count and test button
                    mEt_questionSearchTerm.animate().setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // On the first results, the count appears only after the search box
                            // finishes sliding up.
                            mTv_resultsCount.setText(getString(R.string.question_results_count, countQuestions));
                            // Animate in test button
                            mBtn_test.animate().setInterpolator(new AnticipateOvershootInterpolator(8.0f))
                                    .alpha(1.0f).translationXBy(normalPadding).setDuration(500);

                            mDiv_btn_test.animate().setInterpolator(new AnticipateOvershootInterpolator(8.0f))
                                    .alpha(1.0f).translationXBy(normalPadding).setDuration(500);
                        }
                    }).translationYBy(yFade);

                    // Set when the animation starts, not when it ends, so results arriving during
                    // the slide take the else branch.
                    mAnimatedAlready = true;
                }
                else{
                    // Update the number of results
                    mTv_resultsCount.setText(getString(R.string.question_results_count, countQuestions));
                }
            }
        }

    }

    /**
     * An inner class, so it holds the fragment and touches its views in onPreExecute and
     * onPostExecute, which run on the main thread.
     */
    public class QuestionSearchTask extends AsyncTask<String, Void, List<TheoryQuestion>>{

        public final QuestionSearcher searcher;

        public QuestionSearchTask(QuestionSearcher searcher){
            this.searcher = searcher;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public List<TheoryQuestion> doInBackground(String... params) {
            boolean includeAnswers = false;
            // params[0] is the term and params[1] the optional marker from performSearchAsync.
            if(params.length > 1){
                includeAnswers = params[1] != null && params[1].equals("include_answers");
            }
            // The search runs synchronously on this background thread and its result is read back
            // from the searcher's field.
            searcher.execute(params[0], includeAnswers);
            return searcher.getQuestions();

        }

        @Override
        public void onPostExecute(List<TheoryQuestion> theoryQuestions) {
            super.onPostExecute(theoryQuestions);
            onDataLoaded(theoryQuestions);

        }
    }

    public final void showNotifyText(){
        mCtn_notify.setVisibility(View.VISIBLE);
    }

    public final void hideNotifyText(){
        mCtn_notify.setVisibility(View.INVISIBLE);
    }

    public final void focusEditShowKeyboard(){
        mEt_questionSearchTerm.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(mEt_questionSearchTerm, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds a bundle with the keys onCreate reads. The term is stored even when empty, and the
     * list only when it exists.
     */
    public Bundle getNewInstanceArguments(){
        Bundle args = new Bundle();
        args.putBoolean("include_answers",mSwt_includeAnswers.isChecked());
        String text = null;
        Editable editable = mEt_questionSearchTerm.getText();
        if(editable != null) {
            text = editable.toString();
        }
        if(text != null){
            args.putString("search_term",text);
        }
        if(mQuestionList != null){
            args.putSerializable("question_list", (Serializable) mQuestionList);
        }

        return args;
    }

    /**
     * Swiping is disabled in both directions, and the setters ignore their value.
     */
    @Override
    public boolean canSwipeLeft() {
        return false;
    }

    @Override
    public void setCanSwipeLeft(boolean canSwipeLeft) {

    }

    @Override
    public boolean canSwipeRight() {
        return false;
    }

    @Override
    public void setCanSwipeRight(boolean canSwipeRight) {

    }
}
