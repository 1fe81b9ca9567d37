/*
 * Dialog that shows a question's media image together with the question panel. onCreate records
 * the question's media path when a view state exists. onCreateView inflates the layout, loads that
 * image from assets, and links the close button and the image to dismissing the dialog. Tapping
 * the root view uses the parent's show-and-hide listener.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.imagitechlibrary.Utils;

public class QuestionDialogFragment extends AQuestionDialogFragment
{
	/**
	 * This field is set when the view is created and is the target for the asset image.
	 */
	public ImageView mImageView = null;
	public String mMedia = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
    	// Base.
        super.onCreate(savedInstanceState);
		
		// The media is read only when mViewState is present, and otherwise mMedia stays null.
		if(this.mViewState != null) {
	        this.mMedia = this.mQuestion.getQuestionMedia();
		}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Base.
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Inflate view.
		View rootView = inflater.inflate(R.layout.fragment_question_dialog, container, false);
		rootView.setOnClickListener(onClickListener_showHideAnswers);
		
		// Reference view widgets.
		this.mImageView = rootView.findViewById(R.id.questionImage);

		View closeButton = rootView.findViewById(R.id.button_close);

		// The dialog is captured when the view is created, and both close targets dismiss that
		// same instance.
		final Dialog dialog = this.getDialog();
		View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
        closeButton.setOnClickListener(closeListener);
		// Tapping the image closes the dialog as well, just like the close button.
		mImageView.setOnClickListener(closeListener);
		
		// If the image cannot be loaded, the error is logged and the dialog still shows without
		// the image.
		try { Utils.setImageFromAssets(getActivity(), this.mMedia, this.mImageView); } catch(final Exception ex) {  Timber.e(ex, "Can't bind image to ImageView");  ex.printStackTrace(); }

		// Init panel.
		initQuestionPanel(rootView);
		
    	// Setup view.
		return rootView;
	}


}
