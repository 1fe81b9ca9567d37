package uk.co.dalsanor.constructionskillsbase.questions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;
import uk.co.dalsanor.constructionskillsbase.utils.QuestionShakeHelper;
import uk.co.dalsanor.imagitechlibrary.CheckedRelativeLayout;
import uk.co.dalsanor.imagitechlibrary.ControllableViewPager;
import uk.co.dalsanor.mathete.view.TextMediaAdapter;

/**
 * <b>QuestionFragment</b>
 * Represents a fragment that displays a single selectable question consisting of a question text (and optional voiceover), up to six answers in
 * a listview and an optional picture.
 */
public abstract class QuestionFragment extends Fragment implements ControllableViewPager.MovementController, Swipable {

    public ControllableViewPager.MovementController mMovementControllerCallback;
    public QuestionStateCallbacks mQuestionStateCallbacks;

    public ArrayList<String> mAnswersArray;
    public List<Pair<String, String>> mAnswersPairArray;
    public AbsListView mListView;
    public MarkableAnswersAdapter mListAdapter;
    public ListAdapter mDefferedAdapter;
    public TextView mTv_questionText;
    public View mV_categoryColourStrip;
    public View mV_questionContainer;
    public ImageView mPicture;
    public ImageView mStyleIcon;
    public View mStyleIconSpacingRight;
    public View questionVoiceoverIndicator;
    public TheoryQuestion mQuestion;
    public Bundle mViewState = null;
    public static class QuestionStates {
        public static int DEFAULT = 0;
    }
    public int mQuestionState = QuestionStates.DEFAULT;
    public ArrayList<Integer> mRandomAnswerOrder;
    public boolean mViewMode;
    public boolean mViewed;
    public boolean viewInitialised = false;
    public boolean[] mSelectedAnswers = new boolean[6]; // if we have less than 6 options then those values should remain false
    public boolean[] mCorrectAnswerArrays = null;
    public boolean mCanSwipeLeft = false;
    public boolean mCanSwipeRight = false;
    public boolean totalAnswersAnswered = false;
    public View flaggedCornerIcon;

    public TheoryQuestion getQuestion() {
        return mQuestion;
    }

    public List<Pair<String, String>> getAnswersPairArray() {
        return mAnswersPairArray;
    }

    public Bundle getViewState() {
        return mViewState;
    }

    public void notifyCanMark() {
        onEnoughAnswersSelected(isEnoughAnswersSelected(), true);
    }

    public void notifyVisible() {
        notifyCanEnableSwiping();
        // A marked question is not offered for marking again.
        if (mQuestionState != MARKED) notifyCanMark();
    }

    /**
     * Returns list view
     *
     * @return listview
     */
    public AbsListView getListView() {
        return mListView;
    }

    /**
     * Handles the initialisation of our answers arrays and reads our bundled arguments, providing default state to this fragment.
     *
     * @param savedInstanceState bundle to restore state from
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAnswersArray = new ArrayList<>();
        mAnswersPairArray = new ArrayList<>();

        Bundle arguments = getArguments();
        // first creation of our fragment
        if (arguments != null) {
            // The arguments bundle itself becomes the view state, so later putAll calls write into
            // the arguments.
            mViewState = arguments;
            mViewMode = arguments.getBoolean("view_mode");
        } else {
            mViewState = null;
        }
    }

    /**
     * Obtain callback references from our activity
     *
     * @param activity our activity containing our callbacks
     */
    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        // A missing interface is only logged and the field stays null; the later uses check for
        // null.
        try {
            mMovementControllerCallback = (ControllableViewPager.MovementController) activity;
        } catch (ClassCastException e) {
            Timber.e("Activity " + activity + " must implement MovementController");
        }
        try {
            mQuestionStateCallbacks = (QuestionStateCallbacks) activity;
        } catch (ClassCastException e) {
            Timber.e("Activity " + activity + " must implement QuestionStateCallbacks");
        }
    }

    /**
     * Removes our references to our parents
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mMovementControllerCallback = null;
        mQuestionStateCallbacks = null;
    }

    /**
     * Loads the question for this fragment's position and sets the list's choice mode
     *
     * @param savedInstanceState ignored
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = requireArguments();
        int position = arguments.getInt("position");
        String externalId = arguments.getString("external_id");

        //noinspection ConstantConditions
        mQuestion = (TheoryQuestion) ((QuestionProvider) getActivity()).getQuestion(position);

        Timber.d("onActivityCreated: question[%d] %s frag:%s", position, mQuestion.getExternalID(), this.toString());


        // A mismatch between the requested and supplied question is only logged; the supplied
        // question is used.
        if (!mQuestion.getExternalID().equals(externalId)) {
            Timber.e("Question mismatch at %d. New Fragment: %s != original %s", position, mQuestion.getExternalID(), externalId);
        }

        // if the bundle already contains state
        if (mViewState != null) {
            // Runs only when arguments were supplied in onCreate. mListView is already set because
            // onViewCreated comes earlier.
            computeChoiceMode(mListView, mQuestion);
        }
    }

    /**
     * Notifies fragment to update via "updateView"
     */
    @Override
    public void onStart() {
        super.onStart();
        this.updateView();
    }

    public static void computeChoiceMode(AbsListView listView, TheoryQuestion question) {
        // Single choice only when exactly one answer is correct. A null question gives multiple
        // choice.
        listView.setChoiceMode(question != null && question.getCorrectAnswerCount() == 1 ? AbsListView.CHOICE_MODE_SINGLE : AbsListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * Depending on choice mode (SINGLE/MULTIPLE), processes clicks on items by storeing whether they have been checked or not. In single choice
     * mode, only one item can be selected at any one time.
     *
     * @param parent List
     * @param view inflated item view
     * @param position that was clicked
     * @return true
     */
    public synchronized boolean onItemTouchClick(AdapterView<?> parent, View view, int position) {
        // Clicks on disabled items are still reported as consumed.
        if (!mListAdapter.isEnabled(position)) {
            return true;// do nothing
        }
        if (mQuestionState == MARKED) return true;
        Timber.d("onItemTouchClick: start");

        int choiceMode = mListView.getChoiceMode();

        // mSelectedAnswers is indexed by list position, which is the randomised display order, not
        // the original answer order.
        boolean isWasChecked = mSelectedAnswers[position];
        // In single mode, tapping the checked answer does nothing, so that answer cannot be
        // unchecked; the user can only move the selection elsewhere.
        if (choiceMode == AbsListView.CHOICE_MODE_SINGLE && isWasChecked) {
            return true; // Single mode checked -> checked selected = no-op
        }

        boolean checkOn = !isWasChecked; // value of item's check after the click
        mListView.setItemChecked(position, checkOn); // changes UI somehow, not always as needed, so we do adjustments next

        switch (choiceMode) {
            case AbsListView.CHOICE_MODE_SINGLE:
                mSelectedAnswers = resetSelectedAnswersState(mSelectedAnswers); // reset others
                mSelectedAnswers[position] = true; // set selected
                // exactly one item is checked now; the rest are unchecked.
                onEnoughAnswersSelected(true /* hard coded */, true);
                break;
            case AbsListView.CHOICE_MODE_MULTIPLE:
                // The selection array has not been changed yet, so this is the same value as
                // checkOn.
                boolean value = !mSelectedAnswers[position];
                dispatchSelectMultipleChoiceAnswer(position, value);
                break;
            default:
                // After onMark the choice mode is NONE, but the MARKED check above returns first,
                // so this line is not reached for marked questions.
                throw new UnsupportedOperationException("Can't cope with this selection mode: " + choiceMode + "!");
        }

        return true;
    }

    public boolean isEnoughAnswersSelected() {
        int correctAnswerCount = mQuestion.getCorrectAnswerCount();
        // Requires an exact match with the correct-answer count, not just at least that many
        // selections.
        return getSelectedAnswerCount() == correctAnswerCount;
    }

    /**
     * Deals with multiple answer selection logic
     *
     * @param position answer clicked
     * @param value whether to check or remove check the item
     */
    public void dispatchSelectMultipleChoiceAnswer(int position, boolean value) {
        // only allow as many answers to be checked as there are correct answers
        int correctAnswerCount = mQuestion.getCorrectAnswerCount();
        // True while fewer answers are selected than the question has correct answers, so one more
        // selection is allowed. With 2 correct answers: 1 selected gives true and the click is
        // accepted; 2 selected gives false and a third check is rejected. Unchecking (value false)
        // always takes the else branch.
        boolean enoughAnswersSelected = getSelectedAnswerCount() < correctAnswerCount;
        if (!enoughAnswersSelected && value) {
            // selecting beyond the limit: turn off the UI and our state
            mSelectedAnswers[position] = false;
            performUiItemDeselect(position);
            onTooManyItemsSelected();
        } else {
            mSelectedAnswers[position] = value; // we should save checked state before trying to mark the question
            // next line determines whether we can mark the question
            onEnoughAnswersSelected(isEnoughAnswersSelected(), true);
        }

        // Runs after both branches, so a rejected check is also undone in the list and the widget
        // ends up matching mSelectedAnswers for all six slots.
        for (int i = 0; i < mSelectedAnswers.length; i++) {
            mListView.setItemChecked(i, mSelectedAnswers[i]); // update ui so that everything stays synchronized
        }
    }

    /**
     * Display a message telling the user they have too many items selected... hopefully they read this
     */
    public final void onTooManyItemsSelected() {
        Toast.makeText(getActivity(), "Sorry, can't select more answers. Deselect one first.", Toast.LENGTH_LONG).show();
    }

    /**
     * Handle a manual deselection of the item at list position passed
     *
     * @param position position to manually deselect
     */
    public synchronized void performUiItemDeselect(int position) {
        // forces the UI of our listview to deselect items.
        mListView.setItemChecked(position, false);
    }

    /**
     * Returns the number of answers the user has currently selected
     *
     * @return answers selected
     */
    public synchronized int getSelectedAnswerCount() {
        int number = 0;
        for (boolean selectedAnswer : mSelectedAnswers) {
            if (selectedAnswer) number++;
        }
        return number;
    }

    /**
     * Play the voiceover for the answer passed, but re-map the list selections to match this first. (used for question markers)
     *
     * @param positionInListView position in list view
     */
    public boolean playAnswerVoiceoverUsingRandomisedOrder(int positionInListView) {
        if (mSelectedAnswers[positionInListView] != mListView.isItemChecked(positionInListView)) {
            // re sync the isItemChecked state in the case that the gestures got out of sync (somehow...)
            mListView.setItemChecked(positionInListView, mSelectedAnswers[positionInListView]);
        }
        // Converts the displayed position back to the original answer index before choosing the
        // voiceover. With order [2, 0, 1], list position 0 plays answer index 2, which is code 4.
        return playAnswerVoiceoverUsingOriginalOrder(mRandomAnswerOrder.get(positionInListView));
    }

    public boolean playAnswerVoiceoverUsingOriginalOrder(int positionInVoiceOvermap) {
        // voiceover codes for answers A to F
        int code;
        // Answer indexes 0 to 4 map to 1, 2, 4, 8 and 16, and index 5 maps to 8192. Any other
        // index sends 0.
        switch (positionInVoiceOvermap) {
            case 0: code = 1; break;
            case 1: code = 2; break;
            case 2: code = 4; break;
            case 3: code = 8; break;
            case 4: code = 16; break;
            case 5: code = 8192; break;
            default: code = 0; break;
        }
        FragmentActivity activity = getActivity();
        // Returns false without playing anything when the activity does not implement
        // IQuestionPlayer.
        if (activity instanceof IQuestionPlayer) {
            ((IQuestionPlayer) activity).playQuestionVoiceover(code);
            return true;
        }
        return false;
    }

    /**
     * Stores whether enough answers are selected and optionally notifies the callbacks
     */
    public void onEnoughAnswersSelected(boolean totalSelected, boolean save) {
        // The field is always updated. Callbacks are only told when save is true, so view restores
        // in onUpdateView stay silent.
        this.totalAnswersAnswered = totalSelected;
        if (save && mQuestionStateCallbacks != null) {
            mQuestionStateCallbacks.onAnswersSelectedChanged(totalSelected);
        }
    }

    /**
     * Base on the answers that have been selected, enable swiping
     */
    public void checkCanEnableSwiping() {
        // Swipe availability follows only the stored selected-enough flag, not the marked state.
        if (totalAnswersAnswered) {
            enableSwiping();
        } else {
            disableSwiping();
        }

        View view = getView();
        try {
            ((ViewGroup) view).requestDisallowInterceptTouchEvent(!(mCanSwipeLeft || mCanSwipeRight));
        } catch (Exception e) {
            Timber.w(e.getMessage());
        }
    }

    public final void referenceViews(@NonNull View v) {
        onReferenceViews(v);
        // Set only after the subclass hook has run, so updateView never runs against
        // half-referenced views.
        viewInitialised = true;
    }

    public void onReferenceViews(View v) {
        mTv_questionText = v.findViewById(R.id.question_text);
        mV_categoryColourStrip = v.findViewById(R.id.category_colour_strip);
        mV_questionContainer = v.findViewById(R.id.question_container);
        mPicture = v.findViewById(R.id.questionImage);
        mStyleIcon = v.findViewById(R.id.question_style_icon);
        mStyleIconSpacingRight = v.findViewById(R.id.question_style_icon_padding_right);
        questionVoiceoverIndicator = v.findViewById(R.id.question_voiceover_indicator);
        flaggedCornerIcon = v.findViewById(R.id.flagged_corner);
    }

    /**
     * Locate our views
     *
     * @param v root view
     * @param savedInstanceState ignored
     */
    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mListView = v.findViewById(android.R.id.list);
        // An adapter supplied before the list existed is applied here; see setListAdapter.
        if (mDefferedAdapter != null) {
            mListView.setAdapter(mDefferedAdapter);
        }
        // Item clicks are handled by the gesture detectors attached in AnswersAdapter, not by the
        // list.
        mListView.setOnItemClickListener(null);
        referenceViews(v);
    }

    /**
     * Does nothing until there is view state, the views are referenced and a context is available.
     * It is called again from onStart and after each restore.
     */
    public void updateView() {
        // not ready yet :(
        if (mViewState == null) {
            Timber.w("updateView called but there is no state yet. Skipping call.");
            return;
        }

        if (!viewInitialised) {
            Timber.w("updateView called, not view has not initialised yet. Skipping update view call.");
            return;
        }

        // what if the fragment isn't attached to activity yet? no context E.g: integer resources not available yet, etc.
        if (getContext() == null) return;

        onUpdateView();
    }

    /**
     * Handle the view states when question voice over playback starts or finishes
     */
    public void onVoiceoverQuestionPlayback(boolean start) {
        Timber.d("onVoiceoverQuestionPlayback() called with: start = [" + start + "]");

        if (start) {
            // The animator helper is created on the first start only. A stop before any start only
            // clears the shader.
            if (questionTextVoiceoverAnimatorHelper == null) {
                questionTextVoiceoverAnimatorHelper = new SingleIndicatorAnimatorHelper(questionVoiceoverIndicator, mV_questionContainer);
            }
        } else {
            // Removing the shader returns the text to its normal colour.
            mTv_questionText.getPaint().setShader(null);
            mTv_questionText.invalidate();
        }

        mTv_questionText.post(new Runnable() {

            @Override
            public void run() {
                if (start) {
                    int defaultTextColour = mTv_questionText.getCurrentTextColor();
                    // Opaque copy of the current text colour; the second colour is the same RGB
                    // with alpha 0, which is fully transparent.
                    textColourFull = Color.argb(0xFF, Color.red(defaultTextColour), Color.green(defaultTextColour), Color.blue(defaultTextColour));
                    int textColourAlphaHalf = Color.argb(0, Color.red(defaultTextColour), Color.green(defaultTextColour), Color.blue(defaultTextColour));

                    // The gradient runs along the text view's diagonal: fully opaque up to 80%,
                    // then fading to transparent at the far corner. It uses the width and height
                    // at the time the runnable runs.
                    LinearGradient shader = new LinearGradient(0, 0, mTv_questionText.getWidth(), mTv_questionText.getHeight(), new int[]{textColourFull, textColourFull, textColourAlphaHalf}, new float[]{0f, 0.8f, 1f}, Shader.TileMode.CLAMP);
                    mTv_questionText.getPaint().setShader(shader);
                    mTv_questionText.invalidate();
                }

                if (questionTextVoiceoverAnimatorHelper != null) {
                    if (start) {
                        questionTextVoiceoverAnimatorHelper.animateIn();
                    } else {
                        questionTextVoiceoverAnimatorHelper.animateOut();
                    }
                }
            }
        });

    }

    public int textColourFull;

    public void onVoiceoverAnswerPlayback(int position, boolean start) {
        mListAdapter.setCurrentVoiceoverItem(mListView, position, start);
    }

    public void onVoiceoverReset() {
        onVoiceoverQuestionPlayback(false);
        // INVALID_POSITION with false clears the adapter's current voiceover row.
        onVoiceoverAnswerPlayback(AbsListView.INVALID_POSITION, false);
    }

    /**
     * Called by updateView when there is the fragment's state has loaded successfully. Use this method to render anything onto your UI.
     */
    public void onUpdateView() {
        String question = mQuestion.getQuestion();

        Timber.d("onUpdateView called for: %s", question);
        Timber.d("question fragment: " + mViewState.getInt("position"));

        @ColorRes int colourResFromRawColourIndex = CategoryColours.getColourResFromRawColourIndex(mQuestion.getCategory().getColorIndex());
        int colourFromRes = ContextCompat.getColor(getContext(), colourResFromRawColourIndex);
        mV_categoryColourStrip.setBackgroundColor(colourFromRes);

        Spanned styledText = TextUtils.getStyledText(question);
        mTv_questionText.setText(styledText);

        // start our question gesture listener
        boolean userMarkable = isUserMarkable();
        final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), new QuestionSwipeOnGestureListener(userMarkable, mV_questionContainer) {

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                mV_questionContainer.setPressed(false);
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                ((QuestionActivity) activity).setFlagged(!(((QuestionActivity) activity).isFlagged()));
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                FragmentActivity activity = getActivity();
                if (activity instanceof IQuestionPlayer) {
                    // voiceover code for the question text
                    ((IQuestionPlayer) activity).playQuestionVoiceover(2048);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onSwipeLeft() {
                // Swiping left on the question tries to mark it.
                computeQuestion(true);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event claims the gesture, so the later move and up
                // events reach the detector for taps, long presses and swipes.
                return true;
            }
        });
        detector.setIsLongpressEnabled(true); // just incase we add a default implementation
        mV_questionContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        if (mStyleIcon != null) {
            // A smallest width of 600dp or more counts as a tablet, and only then is the
            // right-hand spacer shown.
            boolean tablet = getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
            if (mViewMode) {
                CitbQuestionType type = CitbQuestionType.findTypeByCode(mQuestion.getQuestionType());
                mStyleIcon.setImageResource(type.icStyleRes);
                mStyleIcon.setVisibility(View.VISIBLE);

                if (tablet) {
                    mStyleIconSpacingRight.setVisibility(View.VISIBLE);
                }
            } else {
                mStyleIcon.setVisibility(View.GONE);
            }

        }

        // read the answer order, the array will hold the index number that each constant position refers to
        // so if the [1] would equal "3" then this means option B would have moved to option D
        mRandomAnswerOrder = mQuestion.getAnswerOrdering();

        // map correct answers
        mCorrectAnswerArrays = mapOrderCorrectAnswers(mQuestion.getCorrectAnswerArray());

        // if no answer has been added, add a source
        if (mListAdapter.getCount() == 0) {
            // addAnswer drops answers whose text and media are both empty, so the lists hold only
            // real answers in original order. The getCount() check keeps repeated updateView calls
            // from adding them twice.
            addAnswer(mQuestion.getAnswer1().getText(), mQuestion.getAnswer1().getAnswerMedia());
            addAnswer(mQuestion.getAnswer2().getText(), mQuestion.getAnswer2().getAnswerMedia());
            addAnswer(mQuestion.getAnswer3().getText(), mQuestion.getAnswer3().getAnswerMedia());
            addAnswer(mQuestion.getAnswer4().getText(), mQuestion.getAnswer4().getAnswerMedia());
            addAnswer(mQuestion.getAnswer5().getText(), mQuestion.getAnswer5().getAnswerMedia());
            addAnswer(mQuestion.getAnswer6().getText(), mQuestion.getAnswer6().getAnswerMedia());

            // then process answers with order id array into our listview
            processAllAnswers(mRandomAnswerOrder);
        }

        // state was invalidated / reset / reloaded whatever... we need to recache
        if (mQuestionState != MARKED) {
            Timber.d("Question not marked => restoring selected answers states");
            if (mListView != null) { // no list view implies no answers!
                // Only turns items on; slots that are false are not unchecked here.
                for (int i = 0; i < 6; i++) {
                    if (mSelectedAnswers[i]) {
                        mListView.setItemChecked(i, true);
                    }
                }
                onEnoughAnswersSelected(isEnoughAnswersSelected(), false);
            }
        } else {
            onEnoughAnswersSelected(isEnoughAnswersSelected(), false);
            Timber.d("Question marked => restoring selected answers states");
            // A marked question is re-marked on every view update, which redraws the outcome.
            markQuestion();
            // question state votes for marked: jump directly to mark state and reload marked answers state
        }

        final String media = mQuestion.getQuestionMedia();
        TextMediaAdapter.computeImageFromAssets(media, mPicture);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuestionImageClick(media);
            }
        };
        mPicture.setOnClickListener(clickListener);
        // notifyDataSetInvalidated() performs expensive getView() calls on all visible views!
        mListAdapter.notifyDataSetChanged();
        // A missing "flagged" key reads as false, which hides the icon.
        setFlagged(mViewState.getBoolean("flagged"));
    }

    public void onQuestionImageClick(String media) {
        QuestionDialogFragment dialog = new QuestionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("question_image", media);
        // The answer texts are passed only for question types that show the normal answer list,
        // and only when there are any.
        boolean answersShown = CitbQuestionType.findTypeByCode(getQuestion().getQuestionType()).normalAnswerList;
        if (answersShown && (mAnswersArray != null && !mAnswersArray.isEmpty())) {
            bundle.putStringArrayList("answers_array", mAnswersArray);
        }
        // manually add state
        mViewState.putAll(this.onSaveViewState());
        bundle.putParcelable("theory_question", getQuestion());
        bundle.putAll(mViewState);
        dialog.setArguments(bundle);
        dialog.setTargetFragment(this, 1);
        dialog.show(getFragmentManager(), "question_dialog");
    }

    /**
     * Processes the answer array into the listview. The processing step orders list items using the ordering array.
     *
     */
    public void processAllAnswers(ArrayList<Integer> answerOrder) {
        // Assumes answerOrder holds at least getAnswerCount() entries, each a valid index into the
        // non-empty answers collected by addAnswer. For example, answers [A, B, C] with order [2,
        // 0, 1] become [C, A, B].
        int length = mQuestion.getAnswerCount();

        ArrayList<String> orderedAnswers = new ArrayList<>(length);
        List<Pair<String, String>> orderedAnswerPairs = new ArrayList<>(length);

        // initalise arrays
        for (int i = 0; i < length; i++) {
            // ArrayList.set needs an existing index, so each slot is pre-filled before the
            // reordering loop writes into it.
            orderedAnswers.add(null); // hmm, this is a dirty way to do this...
            orderedAnswerPairs.add(null);
        }

        for (int i = 0; i < length; i++) {
            orderedAnswers.set(i, mAnswersArray.get(answerOrder.get(i)));
            orderedAnswerPairs.set(i, mAnswersPairArray.get(answerOrder.get(i)));
        }
        mAnswersArray = orderedAnswers;
        mAnswersPairArray = orderedAnswerPairs;

        mListAdapter.setItems(orderedAnswerPairs);
    }

    /**
     * Text and media are appended to both lists together, so the same index refers to the same
     * answer in each. An answer is kept if either its text or its media is non-empty.
     */
    public final void addAnswer(final String answer, String image) {
        // maintain order
        if ((answer != null && !answer.equals(""))
                || (image != null && !image.equals(""))) {
            Pair<String, String> elem = new Pair<>(answer, image);
            mAnswersPairArray.add(elem);
            mAnswersArray.add(answer);
        }
    }

    /**
     * Save state so it can be restored later.
     *
     * @return bundle holding the view state
     */
    public Bundle onSaveViewState() {
        Timber.v("onSaveViewState[%s]", this);
        Bundle bundle = new Bundle(); //need to create a new bundle, this bundle is sent to an activity straight away
        QuestionFragment.putSelectedItems(bundle, mSelectedAnswers);

        bundle.putInt("question_state", mQuestionState);
        bundle.putBoolean("canSwipeLeft", mCanSwipeLeft);
        bundle.putBoolean("canSwipeRight", mCanSwipeRight);
        bundle.putBoolean("viewed", mViewed);
        bundle.putBoolean("answered", totalAnswersAnswered);

        return bundle;
    }

    public void performRestoreViewState(@Nullable Bundle restoredState) {
        Timber.d("performRestoreViewState called @ %d", getArguments().getInt("position"));
        if (restoredState == null) {
            Timber.w("onRestoreViewState: state is null. Skipping restore.");
            return;
        }
        onRestoreViewState(restoredState);
        // further build up of the view
        updateView();
    }

    public void onRestoreViewState(@NonNull Bundle restoredState) {
        Timber.v("onRestoreViewState called: state: %s", restoredState.toString());
        // update our internal state
        if (mViewState != null) {
            // Restored values are merged into the existing state rather than replacing it, so
            // arguments such as position survive.
            mViewState.putAll(restoredState);
        } else {
            mViewState = restoredState;
        }
        boolean[] selectedItems = restoredState.getBooleanArray("selected_answers");
        if (selectedItems != null) {
            // The restored array replaces the current one as it is, with whatever length it was
            // saved with.
            mSelectedAnswers = selectedItems;
        } else {
            mSelectedAnswers = QuestionFragment.resetSelectedAnswersState(mSelectedAnswers);
        }

        mQuestionState = restoredState.getInt("question_state", QuestionStates.DEFAULT);
        Timber.d("mQuestionState: %d", mQuestionState);
        mCanSwipeLeft = restoredState.getBoolean("canSwipeLeft");
        mCanSwipeRight = restoredState.getBoolean("canSwipeRight");
        // Viewed stays true once set and is also true if the page is currently visible.
        mViewed = restoredState.getBoolean("viewed") || getUserVisibleHint();
        mViewMode = restoredState.getBoolean("view_mode");
        totalAnswersAnswered = restoredState.getBoolean("answered", false);
    }

    /**
     * Mark the question as viewed when the use has used the pager to look at the specific question
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only ever turns mViewed on, never off.
        mViewed |= isVisibleToUser;
        // also stop animation if no longer on screen
        if (!isVisibleToUser && isVisible()) {
            onVoiceoverReset();
        }
    }

    public static void putSelectedItems(Bundle bundle, boolean[] selected) {
        bundle.putBooleanArray("selected_answers", selected);
    }

    /**
     * Clears the array in place and returns the same instance.
     */
    public static boolean[] resetSelectedAnswersState(boolean[] selectedAnswers) {
        for (int i = 0; i < selectedAnswers.length; i++) {
            selectedAnswers[i] = false;
        }
        return selectedAnswers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is handled, matching the request code given to setTargetFragment in
        // onQuestionImageClick. The returned extras are merged into the view state and reapplied,
        // and the callbacks are notified afterwards.
        if (resultCode != 1) return;
        mViewState.putAll(data.getExtras());
        performRestoreViewState(mViewState);
        onEnoughAnswersSelected(isEnoughAnswersSelected(), true);
    }

    public void computeQuestion(boolean fromTouch) {
        // Marking needs both enough selections and loaded view state. Otherwise the subclass is
        // told, through onNotEnoughQuestionsSelected, that not enough answers are selected.
        if (totalAnswersAnswered && mViewState != null) {

            markQuestion();
            checkCanEnableSwiping();
            if (fromTouch) {
                notifyCanEnableSwiping();
            }
        } else {
            onNotEnoughQuestionsSelected();
        }
    }

    public void markQuestion() {
        // Fallback for the case where marking runs before onUpdateView has mapped the correct
        // answers; it relies on mRandomAnswerOrder already being set.
        if (mCorrectAnswerArrays == null) {
            Timber.e("computeQuestion: mCorrectAnswers is null");
            mCorrectAnswerArrays = mapOrderCorrectAnswers(mQuestion.getCorrectAnswerArray());
        }


        // Arrays.equals is false when the lengths differ, so the result is correct only if both
        // arrays have the same length and every slot matches, including unused trailing slots,
        // which must be false in both.
        onMark(Arrays.equals(mCorrectAnswerArrays, mSelectedAnswers));
    }

    /**
     * Rewrites the correct-answer flags from original answer order into list order, the same way
     * processAllAnswers reorders the answer texts, so index i here matches list position i and
     * mSelectedAnswers[i]. For example, in = [true, false, false] with order [2, 0, 1] gives
     * [false, true, false]. Indexes at or beyond getAnswerCount() stay false.
     */
    public final boolean[] mapOrderCorrectAnswers(boolean[] in) {
        boolean[] correctAnswers = new boolean[in.length];
        final int ANSWER_COUNT = mQuestion.getAnswerCount();
        for (int i = 0; i < ANSWER_COUNT; i++) {
            correctAnswers[i] = in[mRandomAnswerOrder.get(i)];
        }

        return correctAnswers;
    }

    public void notifyCanEnableSwiping() {
        setCanSwipeLeft(mCanSwipeLeft);
        setCanSwipeRight(mCanSwipeRight);
    }

    /**
     * Marks the question and disables further choices
     */
    public void onMark(boolean correct) {
        Timber.d("onMark() called with: correct = [" + correct + "]");
        // MARKED is not cleared anywhere in this class except by a restored question_state. Once
        // set, clicks are ignored and the adapter draws the marking.
        mQuestionState = MARKED;
        Timber.d("onMark called: state: %s", mQuestionState);
        // disable further choices
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        mListAdapter.notifyDataSetChanged();

        if (mQuestionStateCallbacks != null) {
            mQuestionStateCallbacks.onMarked();
        }
    }

    @Override
    public void setCanSwipeLeft(boolean can) {
        mCanSwipeLeft = can;
        if (mMovementControllerCallback != null) {
            mMovementControllerCallback.setCanSwipeLeft(can);
        }
    }

    @Override
    public void setCanSwipeRight(boolean can) {
        mCanSwipeRight = can;
        if (mMovementControllerCallback != null) {
            mMovementControllerCallback.setCanSwipeRight(can);
        }
    }

    @Override
    public boolean canSwipeLeft() {
        return mCanSwipeLeft;
    }

    @Override
    public boolean canSwipeRight() {
        return mCanSwipeRight;
    }

    public void shakeQuestion() {
        Activity activity = getActivity();
        if (activity != null) {
            // Fetches the activity again inside the runnable, since the fragment may detach before
            // it runs.
            activity.runOnUiThread(() -> {
                FragmentActivity activity1 = getActivity();
                if (activity1 == null) return;
                QuestionShakeHelper anim = new QuestionShakeHelper(activity1,
                        null, mListView, null, mTv_questionText, null, false);
                anim.shakeQuestion();
            });
        }
    }

    public void requestEnableSwiping(boolean fromTouch) {
        checkCanEnableSwiping();
        if (fromTouch) {
            notifyCanEnableSwiping();
        }
    }

    public void showAnswerImageDialog(String media) {
        ImageDialogFragment dialog = new ImageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("media", media);
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "answer_dialog");
    }

    public void setListAdapter(ListAdapter adapter) {
        // Applied now if the list exists, otherwise kept until onViewCreated.
        if (mListView != null) {
            mListView.setAdapter(adapter);
        } else {
            mDefferedAdapter = adapter;
        }
    }

    public void setFlagged(boolean flagged) {
        // Needs referenceViews to have run first; the icon is null before then.
        flaggedCornerIcon.setVisibility(flagged ? View.VISIBLE : View.GONE);
    }

    public abstract void disableSwiping();

    public abstract void enableSwiping();

    public abstract boolean isUserMarkable();

    public abstract void onNotEnoughQuestionsSelected();

    /**
     * Ignores the initial saved state; state is restored through the view state bundle.
     */
    @Override
    public void setInitialSavedState(Fragment.SavedState state) {}

    public static class MarkableAnswersAdapter extends AnswersAdapter {
        public final IndicatorAdapterHelper adapterHelper;
        /**
         * INVALID_POSITION means no row is playing.
         */
        public int currentVoiceoverIndex = AbsListView.INVALID_POSITION;

        public MarkableAnswersAdapter(Context context, @LayoutRes int layoutId, QuestionFragment fragment, boolean smallImage) {
            super(context, layoutId, fragment, smallImage);
            this.adapterHelper = new IndicatorAdapterHelper(this, R.id.ic_indicator_audio_question);
            this.questionFragment = fragment;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            ImageView markedSymbolImageView = v.findViewById(R.id.marked_symbol);
            CheckedRelativeLayout checkedRelativeLayout = v.findViewById(R.id.answer_container);
            View answersFadeView = v.findViewById(R.id.selectable_text_fade);

            final boolean[] selectedAnswers = questionFragment.mSelectedAnswers;
            final boolean[] correctAnswers = questionFragment.mCorrectAnswerArrays;

            boolean correct = false;
            // Marking visuals are drawn only once the question is marked and the correct flags
            // exist, and both arrays are indexed by list position.
            if (isMarked() && correctAnswers != null) {
                correct = correctAnswers[position];

                if (correct) {
                    v.setBackgroundResource(R.drawable.overlay_mark_right);
                } else {
                    v.setBackgroundResource(R.drawable.overlay_mark_wrong);
                }

                if (selectedAnswers[position]) {
                    if (correct) {
                        markedSymbolImageView.setImageResource(R.drawable.ic_marked_correct);
                        markedSymbolImageView.setVisibility(View.VISIBLE);
                    } else {
                        markedSymbolImageView.setImageResource(R.drawable.ic_marked_wrong);
                        markedSymbolImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // they didn't pick this one, so let's show them the right ones
                    if (correct) {
                        markedSymbolImageView.setImageResource(smallImage ? R.drawable.ic_marked_correct_unselected : R.drawable.ic_marked_correct_white_filled);
                        markedSymbolImageView.setVisibility(View.VISIBLE);
                    } else {
                        markedSymbolImageView.setImageResource(smallImage ? R.drawable.ic_marked_wrong_unselected : R.drawable.ic_marked_wrong_white_filled);
                        markedSymbolImageView.setVisibility(View.VISIBLE);
                    }
                }

                // reset the list view's selected state, custom logic will handle the display of selection and marking states from now on (otherwise
                // conflicting highlights):
                setItemChecked(position, false);
                // also reset the view's receive state
                checkedRelativeLayout.setChecked(false);

                // clean up the voice over fade
                answersFadeView.setBackgroundResource(R.drawable.answers_fade);
            } else {
                // clean up the voice over fade
                answersFadeView.setBackgroundResource(0);
            }

            // Recycled rows that are not the playing row get their marked symbol shown again.
            if (!isCurrentVoiceoverPosition(position)) {
                onVoiceoverPlayback(v, position, false);
            }

            // While a row's indicator animates, its marked symbol is hidden, and it is shown again
            // on end or cancel.
            adapterHelper.prepareView(v, position, new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    onVoiceoverPlayback(v, position, false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    onVoiceoverPlayback(v, position, false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    onVoiceoverPlayback(v, position, true);
                }
            });


            return v;
        }

        public boolean isCurrentVoiceoverPosition(int position) {
            int currentIndex = currentVoiceoverIndex;
            // Negative indexes never match, so no row counts as current when playback is cleared.
            return currentIndex >= 0 && currentIndex == position;
        }

        public void setCurrentVoiceoverItem(AbsListView listView, int itemId, boolean animate) {
            // A stop, or a negative id, clears the current row, but the helper is still asked to
            // animate the given id.
            if (animate && itemId >= 0) {
                this.currentVoiceoverIndex = itemId;
            } else {
                this.currentVoiceoverIndex = AbsListView.INVALID_POSITION;
            }
            adapterHelper.animate(itemId, listView, animate);
        }

        public boolean isMarked() {
            return questionFragment.mQuestionState == MARKED;
        }

        public void onVoiceoverPlayback(View view, int position, boolean animate) {
            if (isMarked()) {
                final ImageView markedSymbolImageView = view.findViewById(R.id.marked_symbol);
                if (markedSymbolImageView != null) {
                    if (animate) {
                        // INVISIBLE keeps the symbol's space, so the row layout does not shift
                        // during playback.
                        markedSymbolImageView.setVisibility(View.INVISIBLE);
                    } else {
                        markedSymbolImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public void setItemChecked(int position, boolean checked) {
            questionFragment.mListView.setItemChecked(position, checked);
        }
    }

    public abstract static class AnswersAdapter extends TextMediaAdapter {

        public QuestionFragment questionFragment;
        public final boolean smallImage;
        public boolean handleTouchEvents = true;

        public AnswersAdapter(Context context, @LayoutRes int layoutId, QuestionFragment fragment, boolean smallImage) {
            super(context, layoutId);
            this.questionFragment = fragment;
            this.smallImage = smallImage;
        }

        public void disableHandleTouchEvents() {
            handleTouchEvents = false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);

            final String media = (String) getItem(position).second;
            ImageView image = view.findViewById(R.id.answer_image);
            if (smallImage && media != null && !android.text.TextUtils.isEmpty(media)) {
                int defaultSize = view.getResources().getDimensionPixelSize(R.dimen.answer_image_large);
                // With UNSPECIFIED the mode bits are zero, so the spec equals the plain pixel
                // size. For example, a minimum width of 0 and a 120px dimension give a width of
                // 120.
                int imageSize = Math.max(image.getMinimumWidth(), defaultSize);
                int measureSpec = View.MeasureSpec.makeMeasureSpec(imageSize, View.MeasureSpec.UNSPECIFIED);
                image.getLayoutParams().width = measureSpec;
                image.getLayoutParams().height = View.MeasureSpec.makeMeasureSpec(Math.max(image.getMinimumHeight(), defaultSize), View.MeasureSpec.UNSPECIFIED);
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        questionFragment.showAnswerImageDialog(media);
                    }
                });
            }

            if (handleTouchEvents) {
                // gesture handling is attached once the view has been laid out
                view.post(() -> {
                    // Double-tap voiceover is passed the adapter's smallImage flag, so it only
                    // works in small-image adapters.
                    AnswerSwipeOnGestureListener listener = new AnswerSwipeOnGestureListener(view, position, questionFragment.isUserMarkable(), smallImage);
                    final GestureDetectorCompat detector = new GestureDetectorCompat(questionFragment.getContext(), listener);
                    // The detector's result is returned as the touch result; onDown returning true
                    // keeps the rest of each gesture flowing to this view.
                    view.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
                });
            }

            return view;
        }

        public class AnswerSwipeOnGestureListener extends QuestionSwipeOnGestureListener {

            public final View view;
            public final int position;
            public boolean voiceoverEnabled;

            public AnswerSwipeOnGestureListener(View view, int position, boolean swipeToMark, boolean voiceoverEnabled) {
                super(swipeToMark, view);
                this.view = view;
                this.position = position;
                this.voiceoverEnabled = voiceoverEnabled;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return questionFragment.onItemTouchClick(questionFragment.mListView, view, position);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!voiceoverEnabled) return false;
                questionFragment.playAnswerVoiceoverUsingRandomisedOrder(position);
                return true;
            }

            @Override
            public void onSwipeLeft() {
                questionFragment.computeQuestion(true);
                // Redraws the list so the marking shows straight away.
                questionFragment.mListView.invalidate();
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        }
    }

    // state constants
    protected static final int MARKED = 2;
    public SingleIndicatorAnimatorHelper questionTextVoiceoverAnimatorHelper;

}
