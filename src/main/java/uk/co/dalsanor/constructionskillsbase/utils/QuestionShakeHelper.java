/*
 * Draws attention to a question by first bringing its title into view, then shaking the title and
 * the visible answer rows sideways and pulsing the instructions' alpha. Outside large landscape,
 * the title sits in a ListView header and the list is smooth-scrolled; in large landscape, the
 * side panel ScrollView has its scrollY animated. The shake is posted to a Handler with a 300 ms
 * delay so it starts after the scroll, or at once when no scroll is set up in large landscape.
 */
package uk.co.dalsanor.constructionskillsbase.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuestionShakeHelper {
	public final float scaledShakeX;
	public final ViewGroup headerView;
	public final AbsListView listView;
	public final View tv_title;
	public final TextView tv_instructions;
	public ViewGroup questionSidePanel;
	public final boolean isLargeLandscape;

	public QuestionShakeHelper(Context context,  ViewGroup headerView, AbsListView listView, ViewGroup questionSidePanel, View tv_title, TextView tv_instructions, boolean isLargeLandscape) {
		// 32dp converted to pixels for this display, e.g. 64 px at density 2.
		scaledShakeX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,32,context.getResources().getDisplayMetrics());
		this.headerView = headerView;
		this.listView = listView;
		this.tv_title = tv_title;
		this.tv_instructions = tv_instructions;
		this.questionSidePanel = questionSidePanel;
		this.isLargeLandscape = isLargeLandscape;
	}

	public void shakeQuestion() {
		int delay = 0;
		// smooth scroll to top
		if (!isLargeLandscape) {
			if (headerView != null && headerView.getParent() instanceof ListView) {
				// The negative offset puts the header (position 0) above the list's top so the
				// title lands at the top edge.
				int relativeLocation = getRelativeTopToAncestor(tv_title, headerView);
				listView.smoothScrollToPositionFromTop(0, -relativeLocation, 300);
			}
			delay = 300;
		} else {
			// Adapts scrollY to a Property so ObjectAnimator can drive it with int values.
			Property<View, Integer> property = new Property<View, Integer>(Integer.class, "scrollY") {
				@Override
				public Integer get(View object) {
					return object.getScrollY();
				}

				@Override
				public void set(View object, Integer value) {
					object.setScrollY( value);
				}
			};
			if (questionSidePanel instanceof ScrollView) {
				int relativeLocation = getRelativeTopToAncestor(tv_title, questionSidePanel);
				// ObjectAnimator's default duration is 300 ms, matching the delay below.
				ObjectAnimator.ofInt(questionSidePanel, property, questionSidePanel.getScrollY(), relativeLocation).start();
				delay = 300;
			}
		}
		// shake once the scroll has had time to finish
		final Runnable r = new Runnable() {
			public void run() {
				List<Animator> animatorList = new ArrayList<>(2);
				// shake the question
				final float[] shakeValues = {0, scaledShakeX, -scaledShakeX, scaledShakeX, -scaledShakeX, scaledShakeX, -scaledShakeX, 0};
				AnimatorSet set = new AnimatorSet();
				List<Animator> animators = new ArrayList<>();
				animators.add(ObjectAnimator.ofFloat(tv_title, View.TRANSLATION_X, shakeValues));
				final int childCount = listView.getChildCount();
				// Skips child views that are still list headers: with one header and first visible
				// position 0, rows start at child 1; once the header has scrolled off, the max
				// clamps it to 0.
				final int firstVisiblePosition = Math.max(0, ((listView instanceof ListView) ? ((ListView) listView).getHeaderViewsCount() : 0) - listView.getFirstVisiblePosition());
				for (int ii = firstVisiblePosition; ii < childCount; ii++) {
					View aView = listView.getChildAt(ii);
					if (aView != null) {
						animators.add(ObjectAnimator.ofFloat(aView, View.TRANSLATION_X, shakeValues));
					}
				}
				set.playTogether(animators);
				// The shake lasts 600 ms across eight keyframes swinging between plus and minus
				// scaledShakeX.
				set.setDuration(600);
				animatorList.add(set);
				// draw attention to the instructions
				if (null != tv_instructions) {
					final ObjectAnimator instructionAnimation = ObjectAnimator.ofFloat(tv_instructions, "alpha", 1, 0.3f, 1);
					// Repeat count 2 gives three pulses, played only after the shake because the
					// outer set runs sequentially.
					instructionAnimation.setRepeatCount(2);
					animatorList.add(instructionAnimation);
				}
				final AnimatorSet finalAnimatorSet = new AnimatorSet();
				finalAnimatorSet.playSequentially(animatorList);
				finalAnimatorSet.start();
			}
		};

		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the UI thread.
		new Handler().postDelayed(r, delay);
	}

	/**
	 * Sums getTop up the parent chain until the ancestor is reached; view must be a descendant of
	 * ancestor. Example: tops of 10 and 40 give 50.
	 */
	public int getRelativeTopToAncestor(View view, ViewGroup ancestor) {
		if (view.getParent() == ancestor) {
			return view.getTop();
		}
		return view.getTop() + getRelativeTopToAncestor(((View) view.getParent()), ancestor);
	}
}
