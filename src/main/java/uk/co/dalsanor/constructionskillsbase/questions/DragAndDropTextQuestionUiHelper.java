/*
 * Carries the UI behaviour of a drag and drop text question for a QuestionFragment, which forwards
 * its lifecycle and list callbacks here. setListAdapter wraps the fragment's answer adapter in a
 * DragAndDropTextAnswersAdapter. onViewCreated installs three drag listeners on the
 * DragAwareListView: one drops a free answer onto a drop area, one drags a placed answer back out,
 * and one drops an answer onto an occupied area to swap it. Each completed drop updates the
 * wrapper's selection, reports the change through dispatchSelectMultipleChoiceAnswer and redraws
 * the list. The selected order is kept in the fragment's view state, and dragging stops once the
 * question is marked.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.draganddroptext.DragAndDropTextAnswersAdapter;
import uk.co.dalsanor.dragawarelistview.DragAwareListView;

public class DragAndDropTextQuestionUiHelper {
    public final QuestionFragment questionFragment;

    /**
     * Holds the answer texts, taken from the first element of each answer pair. It is built once
     * and reused by later processAllAnswers calls.
     */
    public ArrayList<String> answersList;
    /**
     * Created on the first setListAdapter call; most other methods dereference it, so that call
     * must come first.
     */
    public DragAndDropTextAnswersAdapter wrappingAdapter;

    /**
     * Text colours for highlighted rows and plain rows, plus the original selector colours
     * restored on reset. They are set in onCreate, which must run before any drag callback.
     */
    public int textColorSelected;
    public int textColorUnselected;
    public ColorStateList originalTextColor;

    public DragAndDropTextQuestionUiHelper(QuestionFragment questionFragment) {
        this.questionFragment = questionFragment;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        // The number of drop areas comes from the question's correct answer count, and the
        // "view_mode" argument makes the wrapper show all required drop areas.
        if (wrappingAdapter == null) {
            wrappingAdapter = new DragAndDropTextAnswersAdapter(questionFragment.getQuestion().getCorrectAnswerCount(), listAdapter);
            boolean viewMode = questionFragment.getArguments().getBoolean("view_mode");
            wrappingAdapter.setShowAllRequiredDropAreas(viewMode);
        }
        // Later calls swap in a new inner adapter, but never the wrapper itself, which would
        // otherwise wrap itself.
        if (!(listAdapter instanceof DragAndDropTextAnswersAdapter)) {
            wrappingAdapter.setWrappedAdapter(listAdapter);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // A fixed colour int for the text on a highlighted drop target.
        textColorSelected = 0xFFFFFFFF;
        textColorUnselected = ContextCompat.getColor(questionFragment.getActivity(), R.color.citb_dark_grey);
        originalTextColor = ContextCompat.getColorStateList(questionFragment.getActivity(), R.color.grey_selectable_text);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drag_and_drop_text_question, container, false);
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Get list view from questionFragment element
        final DragAwareListView listView = (DragAwareListView) questionFragment.getListView();

        // Multiple choice mode lets several answers be checked at once.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        // Fires for empty drop areas while a free answer is dragged over them.
        listView.setOnDropAreaListener(new DragAwareListView.OnDragListener() {
            @Override
            public void onEnter(View listeningView) {
                Timber.d("onEnter() called with: draggedView = [" + listeningView + "]");
                listeningView.setBackgroundResource(R.drawable.drag_and_drop_target_highlighted);
                TextView textView = (TextView) listeningView.findViewById(android.R.id.text1);
                if (textView != null) {
                    textView.setTextColor(textColorSelected);
                }
            }

            @Override
            public void onExit(View listeningView) {
                Timber.d("onExit() called with: draggedView = [" + listeningView + "]");
                listeningView.setBackgroundResource(R.drawable.drag_and_drop_target_default);
                TextView textView = (TextView) listeningView.findViewById(android.R.id.text1);
                if (textView != null) {
                    textView.setTextColor(textColorUnselected);
                }
            }

            @Override
            public boolean onDrop(View listeningView, View draggedView, boolean insideDrop) {
                if (insideDrop) {
                    int answerPosition = (Integer) draggedView.getTag(R.id.list_item_position);
                    int answerId = (int) wrappingAdapter.getItemId(answerPosition);

                    wrappingAdapter.addItemToSelected(answerPosition);
                    questionFragment.dispatchSelectMultipleChoiceAnswer(answerId, true);

                    wrappingAdapter.notifyDataSetChanged();
                }
                return insideDrop;
            }

            @Override
            public void onReset(View listeningView) {
                // Restores the default target look; the row must contain android.R.id.text1.
                listeningView.setBackgroundResource(R.drawable.drag_and_drop_target_default);
                TextView textView = (TextView) listeningView.findViewById(android.R.id.text1);
                textView.setTextColor(originalTextColor);
                listeningView.setHasTransientState(false);
            }
        });

        // Fires for answers already placed in a drop area while they are dragged; these rows use
        // R.id.selectable_text.
        listView.setOnDroppedItemListener(new DragAwareListView.OnDragListener() {
            @Override
            public void onEnter(View listeningView) {
                listeningView.setBackgroundResource(R.drawable.row_answer_pressed);
                TextView textView = (TextView) listeningView.findViewById(R.id.selectable_text);
                textView.setTextColor(textColorUnselected);
            }

            @Override
            public void onExit(View listeningView) {
                listeningView.setBackgroundResource(R.drawable.row_answer);
                TextView textView = (TextView) listeningView.findViewById(R.id.selectable_text);
                textView.setTextColor(textColorUnselected);
            }

            @Override
            public boolean onDrop(View listeningView, View draggedView, boolean insideDrop) {
                if (!insideDrop) {
                    int answerPosition = (Integer) draggedView.getTag(R.id.list_item_position);
                    int answerId = (int) wrappingAdapter.getItemId(answerPosition);

                    wrappingAdapter.removeItemFromSelected(answerPosition);
                    questionFragment.dispatchSelectMultipleChoiceAnswer(answerId, false);

                    wrappingAdapter.notifyDataSetChanged();
                }
                return !insideDrop;
            }

            @Override
            public void onReset(View listeningView) {
                listeningView.setBackgroundResource(R.drawable.row_answer_checked_selector);
                TextView textView = (TextView) listeningView.findViewById(R.id.selectable_text);
                textView.setTextColor(originalTextColor);
                listeningView.setHasTransientState(false);
            }
        });

        // Fires when an answer is dragged over a drop area that already holds one. Transient state
        // stays on while the row is highlighted, so the list does not recycle it mid-drag; exit
        // and reset clear it.
        listView.setAlreadyDroppedItemDragListener(new DragAwareListView.OnDragListener() {
            @Override
            public void onEnter(View listeningView) {
                listeningView.setHasTransientState(true);
                listeningView.setBackgroundResource(R.drawable.drag_and_drop_target_highlighted);
                TextView textView = (TextView) listeningView.findViewById(android.R.id.text1);
                if (textView != null) {
                    textView.setTextColor(textColorSelected);
                }
            }

            @Override
            public void onExit(View listeningView) {
                listeningView.setHasTransientState(false);
                listeningView.setBackgroundResource(R.drawable.row_answer_checked_selector);
                TextView textView = (TextView) listeningView.findViewById(R.id.selectable_text);
                textView.setTextColor(textColorSelected);
            }

            @Override
            public boolean onDrop(View listeningView, View draggedView, boolean insideDrop) {
                if (insideDrop) {
                    int draggedAnswerPosition = (Integer) draggedView.getTag(R.id.list_item_position);

                    // An answer that already sits in a drop area is not swapped in. The drop is
                    // still reported as taken but changes nothing.
                    if (!wrappingAdapter.isAlreadyDropped(draggedAnswerPosition)) {
                        int listeningAnswerPosition = (Integer) listeningView.getTag(R.id.list_item_position);

                        int draggedAnswerId = (int) wrappingAdapter.getItemId(draggedAnswerPosition);
                        int listeningAnswerId = (int) wrappingAdapter.getItemId(listeningAnswerPosition);

                        // Puts the dragged answer in place of the one at the listening position.
                        wrappingAdapter.replaceItemFromSelected(draggedAnswerPosition, listeningAnswerPosition);

                        // The replaced answer is deselected before the new one is selected, so the
                        // count of selected answers never briefly rises by one. For example,
                        // dropping answer id 3 onto the area holding id 1 dispatches (1, false)
                        // and then (3, true).
                        questionFragment.dispatchSelectMultipleChoiceAnswer(listeningAnswerId, false);
                        questionFragment.dispatchSelectMultipleChoiceAnswer(draggedAnswerId, true);

                        wrappingAdapter.notifyDataSetChanged();
                    }
                }
                return insideDrop;
            }

            @Override
            public void onReset(View listeningView) {
                // Reset may arrive with no view, so both the view and its text are checked for
                // null.
                if (listeningView != null) {
                    listeningView.setBackgroundResource(R.drawable.row_answer_checked_selector);
                    TextView textView = (TextView) listeningView.findViewById(android.R.id.text1);
                    if (textView != null) {
                        textView.setTextColor(originalTextColor);
                    }

                    listeningView.setHasTransientState(false);
                }
            }
        });

        listView.setDoubleTapListener(new DragAwareListView.OnDoubleTapItemListener() {
            @Override
            public void onDoubleTapItem(int index) {
                int itemViewType = wrappingAdapter.getItemViewType(index);
                // Rows of view type 0 or 2 play nothing; for any other row the item id is used as
                // the answer index.
                switch (itemViewType) {
                    case 2:
                        break;
                    case 0:
                        break;
                    default:
                        final int answerId = (int) wrappingAdapter.getItemId(index);
                        // Ids outside the range 0 to answer count minus one are ignored; with 4
                        // answers, an id of 4 or -1 plays nothing.
                        if ((answerId < 0) || (answerId >= questionFragment.mQuestion.getAnswerCount())) {
                            break;
                        }
                        questionFragment.playAnswerVoiceoverUsingRandomisedOrder(answerId);
                        break;
                }
            }
        });
    }

    public void onActivityCreated() {
        // The fragment's own adapter stops handling touch events, and then the list is redrawn.
        questionFragment.mListAdapter.disableHandleTouchEvents();
        questionFragment.mListAdapter.notifyDataSetChanged();
    }

    public void processAllAnswers() {
        // Built only on the first call; later calls reuse it even if the fragment's answers
        // change. The capacity of 6 is only an initial sizing hint.
        if (answersList == null) {
            answersList = new ArrayList<String>(6);
            for (Pair<String, String> answer : questionFragment.getAnswersPairArray()) {
                answersList.add(answer.first);
            }
        }
        // Requires the wrappingAdapter that setListAdapter creates.
        wrappingAdapter.setList(answersList);
        wrappingAdapter.notifyDataSetChanged();
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicking a checkable row toggles its checked state; other views are left alone.
        if (v instanceof Checkable) {
            l.setItemChecked(position, !((Checkable) v).isChecked());
        }
    }

    public void onUpdateView() {
        Bundle viewState = questionFragment.getViewState();
        // With no saved state there is nothing to restore, and the drag setting stays as it was.
        if (viewState == null) {
            return;
        }
        int[] selectedOrder = viewState.getIntArray("selected_answer_order");
        // Dragging stays on in every state except MARKED.
        boolean canDrag = viewState.getInt("question_state") != QuestionFragment.MARKED;
        DragAwareListView listView = (DragAwareListView) questionFragment.mListView;
        if (listView != null) {
            listView.setDragEnabled(canDrag);
        }
        if (selectedOrder != null) {
            // The saved order is pushed back into the wrapper so the answers reappear in the drop
            // areas they held.
            wrappingAdapter.setSelectedOrder(selectedOrder);
            wrappingAdapter.notifyDataSetChanged();
        }
    }

    public Bundle onSaveViewState(Bundle currentState) {
        // Before setListAdapter there is no order to save, so the bundle is returned as given.
        if (wrappingAdapter != null) {
            currentState.putIntArray("selected_answer_order", wrappingAdapter.getSelectedOrder());
        }
        return currentState;
    }

    public DragAndDropTextAnswersAdapter getWrappingAdapter() {
        return wrappingAdapter;
    }

    public void onQuestionImageClick(String media) {
        ImageDialogFragment imageDialogFragment = new ImageDialogFragment();
        Bundle args = new Bundle();
        // The dialog receives the media name under "media" and is shown under the tag
        // "question_image_dialog".
        args.putString("media", media);
        imageDialogFragment.setArguments(args);
        imageDialogFragment.show(questionFragment.getFragmentManager(), "question_image_dialog");
    }

    public void onMark(boolean correct) {
        // Once the question is marked, answers can no longer be dragged; the null check covers a
        // fragment with no list view.
        DragAwareListView listView = (DragAwareListView) questionFragment.mListView;
        if (listView != null) {
            listView.setDragEnabled(false);
        }
    }

    /**
     * Returning false leaves long clicks unconsumed.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    public boolean onItemTouchClick(AdapterView<?> adapterView, View v, int position) {
        return false;
    }

    public void performUiItemDeselect(int position) {
        
    }
}
