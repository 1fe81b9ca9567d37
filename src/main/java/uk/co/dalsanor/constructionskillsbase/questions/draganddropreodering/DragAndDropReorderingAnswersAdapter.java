/*
 * Adapts a theory question's answers to a RecyclerView in which the user reorders them by
 * dragging, and later shows right or wrong marks. viewedOrder maps each row to an answer index: it
 * starts as the identity and is permuted by onItemMove as the drag helper and touch listeners move
 * rows. Once setMarked supplies the expected order, every row is rebound with a verdict. If the
 * answer was wrong, the list grows to hold the user's rows, then a heading row, then the correct
 * order. getOriginalAnswerPosition turns any row back into an answer index, and getViewedOrder
 * hands out copies for saving and marking.
 */
package uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.Answer;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper.ItemTouchHelperAdapter;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper.ItemTouchHelperViewHolder;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.helper.OnStartDragListener;
import uk.co.dalsanor.mathete.view.TextMediaAdapter;

public class DragAndDropReorderingAnswersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements ItemTouchHelperAdapter {

	/**
	 * View type of the heading row placed after the user's rows; every other row uses type 0.
	 */
	private static final int CORRECT_ANSWER_HEADING = 1;

	/**
	 * Set only by setMarked; together with correct it decides the item count and whether rows show
	 * verdicts or drag handles.
	 */
	public boolean marked;
	public boolean correct;
	/**
	 * Null until setMarked runs; it is read only in marked branches and in correct-order rows,
	 * which exist only once marked.
	 */
	public List<Integer> expectedOrder; // index -> original answer id
	public final AnswerTouchItemListener answerTouchItemListener;
	public final OnStartDragListener dragStartListener;
	public final List<Answer> answers;
	public final List<String> initialOrderedAnswerTexts;
	/**
	 * Swapped by onItemMove, replaced by setViewedOrder and copied out by getViewedOrder.
	 */
	public ArrayList<Integer> viewedOrder; // index -> original answer id
	public int answerImageSize;



	public DragAndDropReorderingAnswersAdapter(Context context, AnswerTouchItemListener answerTouchItemListener, OnStartDragListener dragStartListener, TheoryQuestion question) {
		this.dragStartListener = dragStartListener;
		this.answerTouchItemListener = answerTouchItemListener;
		answers = question.getAnswers();
		// Read-only list of the texts in question order; its size n fixes the user section, the
		// heading position and the item count.
		initialOrderedAnswerTexts = Collections.unmodifiableList(Arrays.asList(question.getAnswerTexts()));
		viewedOrder = new ArrayList<>();
		// Identity order: row i starts by showing answer i.
		for (int i = 0; i < question.getAnswers().size(); i++) {
			viewedOrder.add(Integer.valueOf(i));
		}
		answerImageSize = context.getResources().getDimensionPixelSize(R.dimen.answer_image_large);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == CORRECT_ANSWER_HEADING) {
			View view = inflater.inflate(R.layout.item_correct_answers_header, parent, false);
			return new CorrectAnswersHeadingViewHolder(view);
		} else {
			View view = inflater.inflate(R.layout.row_answer_drag_and_drop_reordering, parent, false);
			return new AnswerViewHolder(view);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof AnswerViewHolder) {
			final AnswerViewHolder answersHolder = (AnswerViewHolder) holder;
			// True for rows in the user's section (position < n), and false for the correct-order
			// rows below the heading.
			boolean itemDraggable = isItemDraggable(position);
			int originalAnswerPosition = getOriginalAnswerPosition(holder);
			final Answer answer = answers.get(originalAnswerPosition);
			String text = answers.get(originalAnswerPosition).getText();
			// A new gesture detector is built on every bind and replaces the row's previous touch
			// listener. Until marked, vertical drags can start from any answer row.
			setUpItemTouchListeners(answersHolder, !marked);

			answersHolder.textView.setText(text);
			final ImageView mediaView = answersHolder.mediaView;
			final String media = answer.getAnswerMedia();
			// Rows without media hide the image view, so a recycled row never keeps an earlier
			// answer's picture.
			if (media != null && media.length() > 0) {
				mediaView.setVisibility(View.VISIBLE);
				TextMediaAdapter.computeImageFromAssets(media, mediaView);
				// Each side is at least answerImageSize, or the view's own minimum if that is
				// larger.
				int width = Math.max(mediaView.getMinimumWidth(), answerImageSize);
				int height = Math.max(mediaView.getMinimumHeight(), answerImageSize);

				// set image view dimensions to at least the large answer image size
				mediaView.getLayoutParams().width = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
				mediaView.getLayoutParams().height = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.UNSPECIFIED);
				mediaView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answerTouchItemListener.onImageClick(media);
					}
				});
			} else {
				mediaView.setVisibility(View.GONE);
			}
			// Marked rows get a verdict icon and background and lose their handle; correct-order
			// rows keep correct true, so they always show the unselected tick.
			if (marked) {
				ArrayList<Integer> viewedOrder = getViewedOrder();
				boolean correct = true;
				if (itemDraggable) {
					// Compares the user's answer in this row with the expected one at the same
					// index; for example viewedOrder [1,0,2] against expected [0,1,2] marks rows 0
					// and 1 wrong and row 2 right.
					int position1 = getViewedAnswerIndex(position, itemDraggable);
					correct = viewedOrder.get(position1).equals(expectedOrder.get(position1));
				}

				int drawableResource = R.drawable.overlay_mark_right;
				int markDrawable;
				if (correct) {
					markDrawable = itemDraggable ? R.drawable.ic_marked_correct : R.drawable.ic_marked_correct_unselected;
				} else {
					markDrawable = R.drawable.ic_marked_wrong;
					drawableResource = R.drawable.overlay_mark_wrong;
				}

				answersHolder.verdictView.setImageResource(markDrawable);
				answersHolder.itemView.setBackgroundResource(drawableResource);
				answersHolder.verdictView.setVisibility(View.VISIBLE);
				answersHolder.handleView.setVisibility(View.GONE);
			} else {
				// Pressing the handle starts a drag at once; returning true keeps the rest of the
				// gesture on the handle.
				answersHolder.handleView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							dragStartListener.onStartDrag(answersHolder);
						}
						return true;
					}
				});
				answersHolder.verdictView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * User rows map to themselves, while correct-order rows skip the heading; with n = 4, position
	 * 5 gives 0 and position 8 gives 3.
	 */
	public final int getViewedAnswerIndex(int position, boolean itemDraggable) {
		if (itemDraggable) {
			return position;
		}
		int answerPosition = position - 1;
		return answerPosition % initialOrderedAnswerTexts.size();
	}

	/**
	 * Also false for the heading and every row after it.
	 */
	public final boolean isItemDraggable(int position) {
		return position < initialOrderedAnswerTexts.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The heading only exists when getItemCount returns 2n + 1, and it sits at position n.
		if (position == initialOrderedAnswerTexts.size()) {
			return CORRECT_ANSWER_HEADING;
		}
		return 0;
	}

	/**
	 * Replaces the row's touch handling with a detector that can start a drag from the row body
	 * and also reports double taps.
	 */
	public final void setUpItemTouchListeners(final AnswerViewHolder holder, final boolean userDraggable) {
		final Context context = holder.itemView.getContext();
		final int scaledPagingTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
		final GestureDetectorCompat itemGestureDetector = new GestureDetectorCompat(context,
				new GestureDetector.SimpleOnGestureListener() {
					public boolean swipeDetected = false;

					@Override
					public boolean onDown(MotionEvent e) {
						swipeDetected = false;
						return super.onDown(e);
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						if (!userDraggable) {
							return false;
						}
						if (e1 == null || e2 == null) {
							return false;
						}
						float totalDistX = Math.abs(e2.getX() - e1.getX());
						float totalDistY = Math.abs(e2.getY() - e1.getY());
						// Only a mostly vertical move starts a drag: with a slop of 30 px, 50 px
						// down and 10 px across qualifies, but 50 px down and 40 px across does
						// not.
						if (totalDistY > scaledPagingTouchSlop && totalDistX <= scaledPagingTouchSlop) {
							dragStartListener.onStartDrag(holder);
						}
						return false;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Reports the answer's index in question order rather than the row, so the
						// action matches the answer wherever it was dragged.
						int answerPosition = getOriginalAnswerPosition(holder);
						Timber.d("Double tap[" + holder.getLayoutPosition() + "]: answer %d", answerPosition);
						answerTouchItemListener.onDoubleTap(answerPosition);
						return true;
					}
				});

		holder.itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return itemGestureDetector.onTouchEvent(event);
			}
		});
	}

	/**
	 * User rows read viewedOrder at the layout position and pass the text through indexOf, so
	 * answers with identical text resolve to the first of them. Correct-order rows drop the
	 * heading and read expectedOrder; with n = 3, adapter position 5 gives expectedOrder.get(1).
	 */
	public final int getOriginalAnswerPosition(RecyclerView.ViewHolder holder) {
		int viewedPosition = holder.getLayoutPosition();
		int adapterPosition = holder.getAdapterPosition();
		int answerPosition;
		if (isItemDraggable(adapterPosition)) {
			answerPosition = initialOrderedAnswerTexts.indexOf(initialOrderedAnswerTexts.get(viewedOrder.get(viewedPosition)));
		} else {
			int correctAnswerIndex = adapterPosition - 1; // remove heading
			correctAnswerIndex %= initialOrderedAnswerTexts.size();
			answerPosition = expectedOrder.get(correctAnswerIndex);
		}
		return answerPosition;
	}

	/**
	 * Collections.swap exchanges only the two entries, so a move across non-adjacent rows leaves
	 * the rows between them in place; for one-step moves, swapping and moving agree.
	 */
	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// swap positions in viewedOrder list
		Collections.swap(viewedOrder, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public int getItemCount() {
		// when marked incorrect, show the viewed order, a heading and the correct order
		if (marked && !correct) {
			// With 4 answers: user rows 0–3, the heading at 4, the correct order at 5–8, 9 rows in
			// all.
			return initialOrderedAnswerTexts.size() * 2 + 1;
		} else {
			return initialOrderedAnswerTexts.size();
		}
	}

	/**
	 * Equals the heading's position when answers and texts have the same count; the helper scrolls
	 * one past it, to the first correct-order row.
	 */
	public int getCorrectOrderPosition() {
		return answers.size();
	}

	public static class CorrectAnswersHeadingViewHolder extends RecyclerView.ViewHolder {
		public CorrectAnswersHeadingViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Null or empty input is ignored, so a missing saved order keeps the current one; otherwise
	 * the given list itself becomes the order.
	 */
	public void setViewedOrder(ArrayList<Integer> viewedOrder) {
		if (viewedOrder != null && !viewedOrder.isEmpty()) {
			this.viewedOrder = viewedOrder;
		}
	}

	/**
	 * Returns a copy, so callers that save or mark cannot change the adapter's order.
	 */
	public ArrayList<Integer> getViewedOrder() {
		return new ArrayList<>(viewedOrder);
	}

	/**
	 * View holder that implements {@link ItemTouchHelperViewHolder} and has a
	 * "handle" view that initiates a drag event when touched.
	 */
	public static class AnswerViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

		public final TextView textView;
		public final ImageView handleView;
		public final ImageView mediaView;
		public final int selectedElevation;
		public final ImageView verdictView;

		public AnswerViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(R.id.selectable_text);
			handleView = (ImageView) itemView.findViewById(R.id.handle);
			mediaView = (ImageView) itemView.findViewById(R.id.answer_image);
			verdictView = (ImageView) itemView.findViewById(R.id.marked_symbol);
			// Applied while a row is lifted for dragging and reset to 0 when the drag clears.
			selectedElevation = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.drag_and_drop_elevation);
		}
		@Override
		public void onItemSelected() {
			ViewCompat.setElevation(itemView, selectedElevation);
		}

		@Override
		public void onItemClear() {
			ViewCompat.setElevation(itemView, 0);
		}
	}

	/**
	 * notifyDataSetChanged rebinds every row and lets getItemCount add the heading and
	 * correct-order rows when correct is false.
	 */
	public void setMarked(List<Integer> expectedOrder, boolean correct) {
		this.expectedOrder = Collections.unmodifiableList(expectedOrder);
		this.correct = correct;
		marked = true;
		notifyDataSetChanged();
	}

	/**
	 * Callbacks receive answer indices in question order and media asset names.
	 */
	public interface AnswerTouchItemListener {
		void onDoubleTap(int answerId);

		void onImageClick(String media);
	}
}
