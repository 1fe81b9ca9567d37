/*
 * Shows the rating prompt: a star bar, a send button and "never"/"not now" buttons, all routed
 * through one onClick. Sending a non-zero rating posts it via StarRatingTask, stops the prompt
 * from being shown again, and inflates one of two ViewStubs. A rating of 4 or more gets a publish
 * panel that opens the store listing and reports the visit via PublishRatingTask. Lower ratings
 * get a feedback form, prefilled from saved preferences, that sends through SendFeedbackTask. The
 * swap is animated after layout so measured heights are available, and the rating survives
 * recreation through the saved-instance bundle.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class RatingStarFragment extends Fragment implements View.OnClickListener {

	/**
	 * Whole-star count, because the star bar's float value is truncated before use.
	 */
	public int rating;
	/**
	 * These first point at fields in the main layout and are reassigned to the inflated feedback
	 * form's fields when a low rating is sent.
	 */
	public EditText et_name, et_email, et_feedback;
	public View btn_rating;
	public RatingBar ratingStarBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_rating_star, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		if(savedInstanceState != null) {
			rating = savedInstanceState.getInt("rating");
		}

		ratingStarBar = (RatingBar) view.findViewById(R.id.rating_star_bar);
		btn_rating = view.findViewById(R.id.button_rating_send);
		btn_rating.setOnClickListener(RatingStarFragment.this);
		et_name = (EditText) view.findViewById(R.id.name_input);
		et_email = (EditText) view.findViewById(R.id.email_input);
		et_feedback = (EditText) view.findViewById(R.id.feedback_input);
		view.findViewById(R.id.button_never).setOnClickListener(this);
		view.findViewById(R.id.button_not_now).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch(v.getId()) {
			case R.id.button_never:
			case R.id.button_not_now:
				// Both buttons close the screen; only "never" also stores the flag that stops the
				// prompt returning.
				if(v.getId() == R.id.button_never) {
					CITBPreferenceUtils.setNeverShowRating(getActivity(), true);
				}
				getActivity().finish();
				break;
			case R.id.button_rating_send:
				final View rootView = getView();

				// Truncated: 3.5 stars becomes 3, and anything under one star becomes 0, which is
				// refused below.
				rating = (int) ratingStarBar.getRating();
				if(rating > 0) {
					// Any sent rating also counts as "never show again", which is why the never
					// button is hidden.
					CITBPreferenceUtils.setNeverShowRating(getActivity(), true);
					rootView.findViewById(R.id.button_never).setVisibility(View.GONE);
					final View ratingContent = rootView.findViewById(R.id.rating_content);
					final TextView tv_rating = (TextView) rootView.findViewById(R.id.rating_text);
					// Locks the stars so the value already sent cannot be changed during the
					// transition.
					ratingStarBar.setIsIndicator(true);
					// Posted with consent required, so name and email are included only when
					// in-app tracking is on.
					new StarRatingTask(getActivity()).execute(rating);
					final View inflated;
					final View form;
					final View textView;
					// High ratings are invited to publish a review, lower ones get a feedback form
					if(rating >= 4) {
						// A ViewStub can be inflated only once; the send button is hidden below,
						// so this branch cannot be reached a second time.
						inflated = ((ViewStub) rootView.findViewById(R.id.rating_publish_stub)).inflate();
						textView = inflated.findViewById(R.id.rating_publish_text);
						View button = rootView.findViewById(R.id.button_rating_publish);
						button.setOnClickListener(this);
						button.setVisibility(View.VISIBLE);
						// A null form tells the layout step below to animate only the text.
						form = null;
					} else {
						inflated = ((ViewStub) rootView.findViewById(R.id.rating_feedback_stub)).inflate();
						// Kept hidden until its text animation starts, so it does not appear at
						// its resting position first.
						inflated.setVisibility(View.INVISIBLE);

						String forename = CITBPreferenceUtils.getForename(getActivity());
						String surname = CITBPreferenceUtils.getSurname(getActivity());
						String name = forename + " " + surname;
						String email = CITBPreferenceUtils.getEmail(getActivity());

						et_name = (EditText) inflated.findViewById(R.id.name_input);
						et_email = (EditText) inflated.findViewById(R.id.email_input);
						// Prefills the name only when a forename or surname is stored, and the
						// email only when one is stored.
						if (!TextUtils.isEmpty(forename) || !TextUtils.isEmpty(surname))
							et_name.setText(name);
						if(!TextUtils.isEmpty(email))
							et_email.setText(email);

						et_email.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							}

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// A live hint only; an empty field counts as valid because the
								// address is optional.
								String error = isValidEmail(s.toString()) ? null : "Enter a valid email address or leave blank";
								et_email.setError(error);
							}

							@Override
							public void afterTextChanged(Editable s) {
							}
						});

						et_feedback = (EditText) inflated.findViewById(R.id.feedback_input);
						// Caps feedback at 1000 characters; LengthFilter returns non-null when it
						// cuts input, and that plays a click.
						et_feedback.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000) {
							@Override
							public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
								CharSequence filter = super.filter(source, start, end, dest, dstart, dend);
								if (filter != null) {
									et_feedback.playSoundEffect(SoundEffectConstants.CLICK);
								}
								return filter;
							}
						}});

						View button = rootView.findViewById(R.id.button_feedback_send);
						button.setOnClickListener(this);
						button.setVisibility(View.VISIBLE);

						textView = inflated.findViewById(R.id.feedback_text);
						form = inflated.findViewById(R.id.feedback_form);
					}
					// Removed before the animation so the same rating cannot be sent twice.
					btn_rating.setVisibility(View.GONE);
					// Slides the prompt text up by the rating block's height, then hides it once
					// the slide ends.
					tv_rating.animate().translationY(-ratingContent.getHeight()).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							tv_rating.setVisibility(View.INVISIBLE);
						}
					}).setDuration(1000).start();
					final View starBar = ratingContent.findViewById(R.id.rating_star_bar);
					// Captured before the panel's padding change moves the star bar, so the bar
					// can be animated back to this position.
					final float startY = ratingContent.getY();
					// Runs once before the next draw, by which point the inflated panel has been
					// measured.
					OneShotWithRedrawPreDrawListener.add(inflated, () -> {
						// Top padding equal to the star bar's height keeps the panel's content
						// below the stars.
						inflated.setPadding(inflated.getPaddingLeft(), starBar.getMeasuredHeight(), inflated.getPaddingRight(), inflated.getPaddingBottom());
						starBar.setPadding(0, 0, 0, 0);
						starBar.animate().y(startY).setStartDelay(100).setDuration(1000).start();

						int startHeight = starBar.getMeasuredHeight();
						// The text starts at the bottom of the rating block and slides up to just
						// below the star bar.
						textView.setY(ratingContent.getMeasuredHeight());
						textView.animate()
								.y(startHeight)
								.setInterpolator(new DecelerateInterpolator())
								.setStartDelay(200)
								.setDuration(1000)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationStart(Animator animation) {
										super.onAnimationStart(animation);
										inflated.setVisibility(View.VISIBLE);
									}
								})
								.start();

						if (form != null) {
							// The form lands under the text: a 120-pixel star bar plus an 80-pixel
							// text puts it at y 200.
							int finalHeight = (int) (startHeight + textView.getMeasuredHeight());
							form.setY(ratingContent.getMeasuredHeight());
							form.animate()
									.y(finalHeight)
									.setInterpolator(new DecelerateInterpolator())
									.setStartDelay(300)
									.setDuration(1000)
									.start();
						}
					});
				} else {
					Toast.makeText(getActivity(), "Please select a star rating first", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.button_rating_publish:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Tries the store app first and falls back to the web listing when no activity
				// handles the market URI.
				intent.setData(Uri.parse("market://details?id=uk.co.citb.dalsanor.gt200.android.vy19.plus"));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=uk.co.citb.dalsanor.gt200.android.vy19.plus"));
					startActivity(intent);
				}
				// Reports that the user went to leave a review, then closes the screen.
				new RatingStarFragment.PublishRatingTask(getActivity()).execute();
				getActivity().finish();
				break;
			case R.id.button_feedback_send:
				String feedback = et_feedback.getText().toString();
				if(TextUtils.isEmpty(feedback)) {
					Toast.makeText(getActivity(), "Write what you think about the app first", Toast.LENGTH_LONG).show();
				} else {
					String email = et_email.getText().toString();
					// An empty address passes isValidEmail, so only a non-empty address without
					// text on both sides of "@" is rejected.
					if(!isValidEmail(email)) {
						Toast.makeText(getActivity(), "Enter a valid email address", Toast.LENGTH_LONG).show();
					} else {
						String name = et_name.getText().toString();
						FeedbackTask.Params params = new FeedbackTask.Params(name, email, feedback);
						new SendFeedbackTask(getActivity()).execute(params);
						getActivity().finish();
					}
				}
				break;
		}
	}

	public static final Pattern EMAIL_PATTERN = Pattern.compile(".+@.+");

	public static boolean isValidEmail(String s) {
		return TextUtils.isEmpty(s) || EMAIL_PATTERN.matcher(s).matches();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("rating", rating);
	}

	public static class StarRatingTask extends RatingBaseTask<Integer>{
		public StarRatingTask(Context context) {
			// True, so the name and email in the common fields depend on in-app tracking being
			// enabled.
			super(context, true);
		}

		@Override
		public String getFullParams(String commonParams, Integer rating) {
			// Appends the rating as an integer, e.g. commonParams followed by "&Rating=4".
			return commonParams + "&Rating=" + rating;
		}

		@Override
		public String getBaseUrl() {
			return "https://www.feedback-host.example/app/Feedback/StoreRating.aspx";
		}
	}

	public static class PublishRatingTask extends RatingBaseTask<Void>{
		public PublishRatingTask(Context context) {
			super(context, true);
		}

		@Override
		public String getEmail(Context context, Void unused) {
			// Delegates unchanged to the base consent-gated lookup.
			return super.getEmail(context, unused);
		}

		@Override
		public String getFullParams(String commonParams, Void params) {
			// No extra fields are added; only the common fields are sent.
			return commonParams;
		}

		@Override
		public String getBaseUrl() {
			return "http://www.feedback-host.example/app/Feedback/AlertReviewProvided.aspx";
		}
	}
}
