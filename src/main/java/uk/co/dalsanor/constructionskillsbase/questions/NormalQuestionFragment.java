/*
 * Base fragment for questions that show their answers in a list. It decides whether a question
 * shows only images and picks the grid layout and row layout to match. onActivityCreated stores
 * that result in imagesOnly and builds the MarkableAnswersAdapter. onUpdateView runs the same test
 * again into a local variable and sets the grid spacing. When too few answers are chosen, the
 * question shakes.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.os.Bundle;
import android.widget.GridView;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;

public abstract class NormalQuestionFragment extends QuestionFragment
{
	/**
	 * This flag is only worked out when the list is a GridView; on a new instance it otherwise
	 * stays false.
	 */
	public boolean imagesOnly;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Default setup.
		final int resource;

		if(mListView instanceof GridView) {
			final GridView gridView = (GridView) mListView;

			// If has images only.
			if(getQuestion().getQuestionType().equalsIgnoreCase(CitbQuestionType.MULTIPLE_IMAGES.code)) {
				// Each answer's emptiness is ANDed in, so a single answer with text clears the
				// flag. For example, texts "", "" and "" give true, but "", "Yes" and "" give
				// false. getAnswerTexts must hold at least getAnswerCount entries.
				imagesOnly = true;
				final String[] answerTexts = getQuestion().getAnswerTexts();
				for(int i = 0; i < getQuestion().getAnswerCount(); i++)
					imagesOnly &= TextUtils.isEmpty(answerTexts[i]);
			} else {
				imagesOnly = false;
			}

			// If has images only.
			if(imagesOnly) {
				gridView.setNumColumns(2);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			}
        }

		// In image-only mode the adapter also gets false as its last argument, while every other
		// case passes true.
		resource = imagesOnly ? R.layout.row_answer_just_image : R.layout.row_answer;
		mListAdapter = new MarkableAnswersAdapter(requireActivity(), resource, this, !imagesOnly);
		setListAdapter(mListAdapter);
	}

	@Override
	public void onUpdateView()
	{
		super.onUpdateView();

		// Update adapter.
		if(mQuestionState == MARKED)
			mListAdapter.notifyDataSetChanged();

		// This local shadows the imagesOnly field, so the field set in onActivityCreated is not
		// changed here.
		boolean imagesOnly;

		// If has images only.
		if(mListView instanceof GridView) {
			if(getQuestion().getQuestionType().equalsIgnoreCase(CitbQuestionType.MULTIPLE_IMAGES.code)) {
				imagesOnly = true;
				final String[] answerTexts = getQuestion().getAnswerTexts();
				for(int i = 0; i < getQuestion().getAnswerCount(); i++)
					imagesOnly &= TextUtils.isEmpty(answerTexts[i]);
			} else {
				imagesOnly = false;
			}
		} else {
			imagesOnly = false;
		}

		if(imagesOnly) {
			final GridView gridView = (GridView) this.mListView;
			gridView.setNumColumns(2);
			// The two-column layout is set again and the spacing is applied only here, on every
			// view update.
			final int spacing = getResources().getDimensionPixelSize(R.dimen.answer_list_item_spacing);
			gridView.setHorizontalSpacing(spacing);
			gridView.setVerticalSpacing(spacing);
		}
	}

	@Override
	public void onNotEnoughQuestionsSelected()
	{
		// Choosing too few answers gives visual feedback by shaking the question.
		shakeQuestion();
	}
}
