/*
 * Drives a drag-to-reorder question for a host QuestionFragment. It inflates the layout, builds
 * the answers adapter once, and wires the RecyclerView with a layout manager, spacing and an
 * ItemTouchHelper. Hosts call onCreateView, onReferenceViews, onPreUpdateView and onUpdateView in
 * that order, because onUpdateView uses both the recycler and the adapter. The arranged order
 * round-trips through the saved-state bundle and is applied on the next update. After marking,
 * onMark switches the adapter into marked mode and slides the verdict icons in, then scrolls to
 * the correct order when the answer was wrong.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.OneShotWithRedrawPreDrawListener;
import uk.co.dalsanor.constructionskillsbase.questions.PracticeNormalQuestionFragment;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionFragment;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionSwipeToMarkListener;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionHelper;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionMarker;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper.OnStartDragListener;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper.SimpleItemTouchHelperCallback;

/**
 * Shared UI logic for drag and drop reordering question fragments
 */
public class DragAndDropReorderingUiHelper implements OnStartDragListener {

    public final QuestionFragment questionFragment;
    public final OnStartDragListener onStartDragListener;
    /**
     * When true and the host is a practice fragment, a left swipe on the list marks the question.
     */
    public final boolean swipeToMarkEnabled;
    public DragAndDropReorderingAnswersAdapter adapter;
    /**
     * Order read from saved state; it is held until the next onUpdateView applies it to the
     * adapter, then cleared.
     */
    public ArrayList<Integer> orderingToRestore = null;
    public RecyclerView recyclerView;
    /**
     * Compares the user's order with the question's expected one.
     */
    public OneToOneSelectionMarker marker = new OneToOneSelectionMarker();
    public LinearLayoutManager layoutManager;
    /**
     * Created in the first onUpdateView; onStartDrag uses it, so drags can only start after that
     * update.
     */
    public ItemTouchHelper mItemTouchHelper;

    public DragAndDropReorderingUiHelper(QuestionFragment questionFragment, OnStartDragListener onStartDragListener, boolean swipeToMarkEnabled) {
        this.questionFragment = questionFragment;
        this.onStartDragListener = onStartDragListener;
        this.swipeToMarkEnabled = swipeToMarkEnabled;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drag_and_drop_reordering, container, false);
    }

    public void onReferenceViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    public void onPreUpdateView() {
        // Made once: a later update (a restart) keeps the order the user has arranged.
        if (adapter != null) {
            return;
        }
        TheoryQuestion question = questionFragment.getQuestion();

        // Double taps and image taps go to the fragment; the adapter starts drags through the
        // listener passed to this helper's constructor.
        adapter = new DragAndDropReorderingAnswersAdapter(
                questionFragment.getActivity(), new DragAndDropReorderingAnswersAdapter.AnswerTouchItemListener() {
            @Override
            public void onDoubleTap(int answerId) {
                questionFragment.playAnswerVoiceoverUsingOriginalOrder(answerId);
            }

            @Override
            public void onImageClick(String media) {
                questionFragment.showAnswerImageDialog(media);
            }
        }, onStartDragListener, question);
    }

    public void onUpdateView() {
        // A saved order replaces the identity order once; a null or empty one is skipped.
        if (orderingToRestore != null && !orderingToRestore.isEmpty()) {
            adapter.setViewedOrder(orderingToRestore);
            orderingToRestore = null;
        }
        // Unless the question state is 2, the fragment is told it can mark, deferred through the
        // view's message queue when a view exists and called directly otherwise.
        if (questionFragment.mQuestionState != 2) {
            // post to the fragment's view when there is one
            View view = questionFragment.getView();
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        questionFragment.notifyCanMark();
                    }
                });
            } else {
                questionFragment.notifyCanMark();
            }
        }
        // The same adapter object and a new layout manager are set on every update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        layoutManager = new SpeedyLinearLayoutManager(questionFragment.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        final int spacing = questionFragment.getResources().getDimensionPixelSize(R.dimen.answer_list_item_spacing);
        // The spacing and the drag helper are added on the first update only.
        if (mItemTouchHelper == null) recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets a bottom gap equal to the list item spacing.
                outRect.set(0, 0, 0, spacing);
            }
        });
        if (swipeToMarkEnabled && questionFragment instanceof PracticeNormalQuestionFragment) {
            // set up swipe to mark on the next tick
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    setUpRecyclerViewSwipeToMark(DragAndDropReorderingUiHelper.this.recyclerView,
                            ((PracticeNormalQuestionFragment) DragAndDropReorderingUiHelper.this.questionFragment));
                }
            });
        }
        // Attached once, so later updates do not stack a second helper on the same list.
        if (mItemTouchHelper == null) {
            SimpleItemTouchHelperCallback callback =
                    new SimpleItemTouchHelperCallback(adapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public Bundle onSaveViewState(Bundle bundle) {
        // Save ordering in bundle
        if (adapter != null) {
            // Stores a copy of the arranged answer indices under the key that onRestoreViewState
            // reads back.
            bundle.putIntegerArrayList("multiple_answer_selection", adapter.getViewedOrder());
        }
        return bundle;
    }


    public void onRestoreViewState(Bundle savedState) {
        // Only remembered here, since the adapter may not exist yet; the next onUpdateView applies
        // it.
        orderingToRestore = savedState.getIntegerArrayList("multiple_answer_selection");
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setUpRecyclerViewSwipeToMark(final RecyclerView recyclerView, final PracticeNormalQuestionFragment questionFragment) {
        // Add swipe to mark
        final QuestionSwipeToMarkListener questionSwipeToMarkListener = new QuestionSwipeToMarkListener(questionFragment, recyclerView) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                DragAndDropReorderingUiHelper.this.questionFragment.computeQuestion(true);
            }

        };
        // Every touch on the list goes to the swipe listener; a left swipe also asks the fragment
        // to compute the question.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return questionSwipeToMarkListener.onTouch(recyclerView, event);
            }
        });
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    public boolean markQuestion() {
        // Marking this  question
        ArrayList<Integer> orderedViewedIds = adapter.getViewedOrder();
        TheoryQuestion question = questionFragment.getQuestion();
        // map the current ordering of answer ids -> viewed index
        SparseIntArray orderedViewedIdKeys = new SparseIntArray(question.getAnswerCount());
        for (int i = 0; i < orderedViewedIds.size(); i++) {
            orderedViewedIdKeys.put(orderedViewedIds.get(i), i);
        }
        Timber.d("selected: %s", orderedViewedIds);
        // Only the overall result is used.
        return marker.mark(question, orderedViewedIdKeys).overallResult;
    }

    // UI update once it has been determined if the question is correct
    public void onMark(final boolean correct) {
        if (adapter != null) {
            // use 1-1 version
            ArrayList<Integer> expectedOrder = OneToOneSelectionHelper.getCorrectSelectionArray(questionFragment.getQuestion());
            adapter.setMarked(expectedOrder, correct);
            // Runs once after the marked layout, so the verdict views have positions before they
            // animate.
            OneShotWithRedrawPreDrawListener.add(recyclerView, () -> {
                // access the children views so we can animate them
                int firstVisiblePosition =
                        layoutManager.findFirstVisibleItemPosition();
                int lastVisiblePosition =
                        layoutManager.findLastVisibleItemPosition();
                // Only rows on screen animate; transient state keeps each row's view from being
                // recycled while its icon moves.
                for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof DragAndDropReorderingAnswersAdapter.AnswerViewHolder) {
                        final DragAndDropReorderingAnswersAdapter.AnswerViewHolder answersHolder = (DragAndDropReorderingAnswersAdapter.AnswerViewHolder) viewHolder;
                        answersHolder.itemView.setHasTransientState(true);
                        Rect verdictFrame = new Rect();
                        answersHolder.verdictView.getGlobalVisibleRect(verdictFrame);
                        // Starts the icon just past the row's right edge; a row width of 1080 with
                        // the icon's left edge at 960 gives a 120 px shift, which then slides back
                        // to 0.
                        final int translation =
                                answersHolder.itemView.getMeasuredWidth() - verdictFrame.left;
                        answersHolder.verdictView.setTranslationX(translation);
                        answersHolder.verdictView.animate()
                                .translationX(0)
                                .withEndAction(() -> {
                                    answersHolder.itemView.setHasTransientState(false);
                                    // if incorrect then scroll to show correct order position, a short time later
                                    if (!correct) {
                                        // Each animated row posts its own scroll; one second later
                                        // the list scrolls one past the heading, to the first
                                        // correct-order row.
                                        recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(adapter.getCorrectOrderPosition() + 1), 1000);
                                    }
                                })
                                .start();
                    }
                }
            });
        }
    }

    public boolean isEnoughAnswersSelected() {
        // Any arrangement counts as a full answer, so marking is never blocked.
        return true;
    }

}
