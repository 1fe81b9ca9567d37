/*
 * Shows one theory question full screen with its answers in a list, and records which answers the
 * user ticks. onCreate takes the question, its text and the answer strings from the arguments
 * bundle, which it also keeps as mViewState. initQuestionPanel binds the views and restores
 * earlier ticks, and onActivityCreated installs a click handler that allows single choice or a
 * limited number of multiple choices. mListView is assigned only in initQuestionPanel, so that
 * must run before onActivityCreated. On dismiss the ticks are handed back through the same bundle
 * to the target fragment.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.imagitechlibrary.FullscreenDialogFragment;

public class AQuestionDialogFragment extends FullscreenDialogFragment {
    public TheoryQuestion mQuestion;
    public String mQuestionText = null;
    public ArrayList<String> mAnswersArrayList = null;
    public ListView mListView;
    public Bundle mViewState;
    /**
     * One flag per answer position, with six slots; index i matches list row i. A saved array
     * found in the view state replaces it wholesale.
     */
    public boolean[] mSelectedAnswers = new boolean[6];

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The current ticks and mViewState go to QuestionFragment.putSelectedItems just before the
        // bundle is sent back.
        QuestionFragment.putSelectedItems(mViewState, mSelectedAnswers);
        Bundle result = mViewState;
        Intent intent = new Intent().putExtras(result);
        // The whole view state travels in the intent extras with result code 1; a target fragment
        // must have been set by whoever showed this dialog.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // When arguments exist they must hold a TheoryQuestion under "theory_question", because
        // mQuestion is dereferenced at once.
        if (bundle != null) {
            // The arguments object itself becomes the view state, so later writes to mViewState
            // also change the fragment's arguments.
            mViewState = bundle;
            mQuestion = bundle.getParcelable("theory_question");

            mQuestionText = mQuestion.getQuestion();
            mAnswersArrayList = mViewState.getStringArrayList("answers_array");
        }
    }

    public View.OnClickListener onClickListener_showHideAnswers = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps on the content container are ignored, taps on the question text toggle the
            // answer list, and taps on any other view using this listener hide it.
            int id = v.getId();
            if (id == R.id.question_content_container) {
                return;
            }
            if (id == R.id.question_text) {
                if (mListView.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                }
            } else {
                mListView.setVisibility(View.GONE);
            }
        }
    };

    public void initQuestionPanel(View view) {
        mListView = view.findViewById(android.R.id.list);

        TextView questionTextView = view.findViewById(R.id.question_text);
        // With empty question text, the text view keeps whatever text the layout gave it.
        if (!TextUtils.isEmpty(mQuestionText)) {
            questionTextView.setText(uk.co.dalsanor.constructionskillsbase.util.TextUtils.getStyledText(mQuestionText));
        }
        questionTextView.setOnClickListener(onClickListener_showHideAnswers);

        // Answers are shown only if there is at least one and none of them is empty
        boolean areAnswersPresent = false;
        // A null or empty list leaves areAnswersPresent false, and one empty entry anywhere forces
        // it false; for example ["A", "", "C"] stops at the second entry with false.
        if (mAnswersArrayList != null) {
            for (String answer : mAnswersArrayList) {
                if (!uk.co.dalsanor.constructionskillsbase.util.TextUtils.isEmpty(answer)) {
                    areAnswersPresent =  true;
                } else {
                    areAnswersPresent =  false;
                    break;
                }
            }
        }

        if (areAnswersPresent) {
            // The choice mode is set from the question before the adapter is attached, and the
            // click handler reads it back later through getChoiceMode.
            QuestionFragment.computeChoiceMode(mListView, mQuestion);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dialog_answer, mAnswersArrayList);
            mListView.setAdapter(adapter);

            // A saved array replaces the six-slot default, so it needs at least six entries for
            // the restore loop below.
            boolean[] newBooleans = mViewState.getBooleanArray("selected_answers");
            if (newBooleans != null) {
                mSelectedAnswers = newBooleans;
            } else {
                QuestionFragment.resetSelectedAnswersState(mSelectedAnswers);
            }
            // Re-applies the saved ticks to rows 0 to 5; this loop only ticks rows and never
            // unticks any.
            for (int i = 0; i < 6; i++) {
                if (mSelectedAnswers[i]) {
                    if (mListView != null) {
                        mListView.setItemChecked(i, true);
                    }
                }
            }
        } else {
            // With no usable answers the list is hidden, though a tap on the question text can
            // still make it visible.
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceBundle) {
        super.onActivityCreated(savedInstanceBundle);

        // A question in the MARKED state is read-only: taps only restore the stored ticks.
        int questionState = mViewState.getInt("question_state");
        final boolean marked;
        if (questionState == QuestionFragment.MARKED) {
            marked = true;
        } else {
            marked = false;
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                if (adapterView instanceof ListView) {
                    ListView listView = (ListView) adapterView;
                    // When marked, this puts back the checked states held in mSelectedAnswers.
                    // mSelectedAnswers is left unchanged.
                    if (marked) {
                        // ListView has already toggled the tapped row before this listener runs,
                        // so re-applying the stored flags undoes that toggle.
                        for (int i = 0; i < mSelectedAnswers.length && i < listView.getCount(); i++) {
                            listView.setItemChecked(i, mSelectedAnswers[i]);
                        }
                        return;
                    }
                    int choiceMode = listView.getChoiceMode();
                    switch (choiceMode) {
                        case ListView.CHOICE_MODE_SINGLE:
                            // Clears all six flags and then sets the tapped one, so just one flag
                            // is true afterwards.
                            QuestionFragment.resetSelectedAnswersState(mSelectedAnswers);
                            mSelectedAnswers[itemPosition] = true;
                            listView.setItemChecked(itemPosition, mSelectedAnswers[itemPosition]);
                            break;

                        case ListView.CHOICE_MODE_MULTIPLE:
                            if (mViewState != null) {
                                // The number of ticks allowed equals the question's correct answer
                                // count. For example, with a count of 2 and two rows already
                                // ticked, tapping a third unticked row is refused, while tapping a
                                // ticked row unticks it.
                                int correctAnswerCount = mQuestion.getCorrectAnswerCount();
                                int numSelected = 0;
                                for (boolean isChecked : mSelectedAnswers) {
                                    if (isChecked) {
                                        numSelected++;
                                    }
                                }
                                if (numSelected >= correctAnswerCount && !mSelectedAnswers[itemPosition]) {
                                    Toast.makeText(getActivity(), "Sorry, can't select more answers. Deselect one first.", Toast.LENGTH_LONG).show();
                                    mSelectedAnswers[itemPosition] = false;
                                    boolean isItemChecked = listView.isItemChecked(itemPosition);
                                    // The list checked the row on tap, so flipping its checked
                                    // state back leaves it unticked to match the stored flag.
                                    listView.setItemChecked(itemPosition, !isItemChecked);
                                } else {
                                    // Toggles the stored flag and mirrors it onto the row.
                                    mSelectedAnswers[itemPosition] = !mSelectedAnswers[itemPosition];
                                    listView.setItemChecked(itemPosition, mSelectedAnswers[itemPosition]);
                                }
                            }
                            break;

                        default:
                            // do nothing
                            break;
                    }

                    // Redraws the visible rows so their check marks match the states just set.
                    listView.invalidateViews();
                }
            }
        });
    }
}
