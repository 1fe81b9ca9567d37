/*
 * Shows a guided popup built from up to three PopupWindows: a full-screen dim layer, a focusable
 * card with a title, an HTML message and optional buttons, and, when an anchor view is given, a
 * window of gesture icons centred on that anchor. Builder collects resource ids and listeners, and
 * show() resolves the strings and passes them to showPopupInternal, which builds and places the
 * windows and wraps them in a Poppy. The windows close together: closing the card closes the dim
 * layer and icons, closing the dim layer calls dismiss(), and dismiss() passes the Poppy once to
 * its OnDismissListener. Two icon setups get looping alpha animations that stop when the icon
 * window leaves the screen.
 */
package uk.co.dalsanor.poppy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.OneShotPreDrawListener;

public class Poppy {
	
	/**
	 * Kept so dismiss() can close all three windows; popupIconWindow is null when no anchor view
	 * was given.
	 */
	public final PopupWindow popupBackground, popupTextWindow, popupIconWindow;
	
	/**
	 * Cleared by dismiss() before it is called, so each listener set here runs at most once.
	 */
	public OnDismissListener onDismissListener;

	public Poppy(PopupWindow pBackground, PopupWindow pText, PopupWindow pIcon) {
		popupBackground = pBackground;
		popupTextWindow = pText;
		popupIconWindow = pIcon;
	}
	
	/**
	 * Shows the dim layer first, then the icon window, then the card, so the later windows are
	 * added above the dim layer. A null pAnchorView makes the root the anchor and skips the icon
	 * window. A non-null pNegativeListener reveals the button bar, and each button appears only
	 * when its label is non-empty.
	 */
	public static Poppy showPopupInternal(View pAnchorView, ViewGroup pRootView,
			String pTitle, String pContent, int pIcon1, int pIcon2, int pIcon3,
			final View.OnClickListener pNegativeListener, String pNegativeLabel,
			final View.OnClickListener pPositiveListener, String pPositiveLabel,
			int pLayout) {
		final Context context = pRootView.getContext();

		View mask = new View(context);
		final PopupWindow popupBackground = new PopupWindow(mask, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Alpha 0x7F over black gives a roughly half-transparent dim across the whole root.
		popupBackground.setBackgroundDrawable(new ColorDrawable(Color.argb(0x7F, 0x00, 0x00, 0x00)));
		popupBackground.showAtLocation(pRootView, Gravity.NO_GRAVITY, 0, 0);
		// whiteBG only records whether the caller gave an anchor; it later chooses the
		// above-anchor offset.
		boolean whiteBG = pAnchorView != null;
		if(!whiteBG) pAnchorView = pRootView;
		PopupWindow popupIcon = null;
		if(whiteBG) { // only show icon if anchor set.
			popupIcon = showPopupIconInternal(context, pAnchorView, pIcon1, pIcon2, pIcon3);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View textView = inflater.inflate(pLayout, null, false);
		TextView titleView = textView.findViewById(R.id.poppy_title);
		titleView.setText(pTitle);
		TextView contentView = textView.findViewById(R.id.poppy_content);
		// The message is parsed as HTML, so markup in the string becomes styled text.
		contentView.setText(Html.fromHtml(pContent));

		int[] loc = new int[2];
		pAnchorView.getLocationOnScreen(loc);
		Rect rect = new Rect();
		pAnchorView.getWindowVisibleDisplayFrame(rect);
		
		// The visible frame's right and bottom edges serve as screen width and height; the smaller
		// of the two caps the card width so it fits in either orientation.
		int screenWidth = rect.right;
		int screenHeight = rect.bottom;
		
		boolean dualButton = pNegativeListener != null;
		if(dualButton) {
			View buttonBar = textView.findViewById(R.id.button_bar_popup);
			buttonBar.setVisibility(View.VISIBLE);
		}

		int window_width = Math.min(screenWidth, screenHeight);
		int width_spec = MeasureSpec.makeMeasureSpec(window_width, MeasureSpec.AT_MOST);
		int height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Width is at most window_width and height is unbounded, so the card wraps its text and
		// the measured size becomes the PopupWindow's fixed size. The button bar is made visible
		// before this so that its height counts.
		textView.measure(width_spec, height_spec);
		// This is the width of the whole card, not just the title, and it is used below for
		// centring.
		int title_width = textView.getMeasuredWidth();
		int title_height = textView.getMeasuredHeight();

		final PopupWindow popupText = new PopupWindow(textView, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		popupText.setOutsideTouchable(true);
		popupText.setFocusable(true); // this causes it to steal focus - can't click app behind.
		popupText.setBackgroundDrawable(new ColorDrawable()); 
		final PopupWindow popupIconWindow = popupIcon;
		// However the card closes (outside touch, back, a button), this takes the dim layer and
		// the icon window down with it.
		popupText.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(popupBackground.isShowing()) popupBackground.dismiss();
				if(popupIconWindow != null && popupIconWindow.isShowing()) popupIconWindow.dismiss();
			}
		});
		final Poppy poppy = new Poppy(popupBackground, popupText, popupIcon);
		
		TextView negativeButton = textView.findViewById(R.id.button_negative);
		if(!TextUtils.isEmpty(pNegativeLabel)) { 
			negativeButton.setText(pNegativeLabel);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The caller's listener runs first, then every window closes.
					if(pNegativeListener != null) pNegativeListener.onClick(view);
					poppy.dismiss();
				}
			});
		} else {
			negativeButton.setVisibility(View.GONE);
		}
		TextView positiveButton = textView.findViewById(R.id.button_positive);
		if(!TextUtils.isEmpty(pPositiveLabel)) {
			positiveButton.setText(pPositiveLabel);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(pPositiveListener != null) pPositiveListener.onClick(view);
					poppy.dismiss();
				}
			});
		} else {
			positiveButton.setVisibility(View.GONE);
		}
		// Space left below the anchor inside the visible frame. Example: a frame bottom of 1900,
		// an anchor top of 1500 and a height of 200 leave 200; a 500-tall card then fails the test
		// and goes above the anchor.
		int offset = rect.bottom - loc[1] - pAnchorView.getMeasuredHeight();
		// Horizontal shift that centres the card within window_width; for example, 1080 wide with
		// a 900-wide card gives 90. It is used only when the card drops below.
		int dX = window_width > title_width ? (window_width - title_width) / 2 : 0;
		if(offset >= title_height) {
			popupText.showAsDropDown(pAnchorView, dX, 0);
		} else {
			// With too little room below, shifting up by the anchor height plus the card height
			// puts the card's bottom at the anchor's top; when the root is the anchor, shifting by
			// only its height puts the card at the root's top.
			popupText.showAsDropDown(pAnchorView, 0, whiteBG ? -pAnchorView.getHeight() - title_height : -pAnchorView.getHeight());
		}
		// If the dim layer closes by any route, dismiss() closes the rest and notifies the
		// listener; this is also how the card's own close, through its listener above, reaches the
		// OnDismissListener.
		popupBackground.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				poppy.dismiss();
			}
		});
		
		return poppy;
	}

	/**
	 * Chooses a one-, two- or three-icon layout, fills its image views, centres the window on the
	 * anchor and starts any animation. A third icon counts only when a second one is present.
	 */
	public static PopupWindow showPopupIconInternal(final Context pContext, final View pAnchorView,
			int pIcon1, int pIcon2, int pIcon3) {
		LayoutInflater inflater = LayoutInflater.from(pContext);
		boolean haveTwo = pIcon2 != 0;
		boolean haveThree = haveTwo && pIcon3 != 0;
		int layout = R.layout.popup_icon;
		if(haveThree) layout = R.layout.popup_3icons;
		else if(haveTwo) layout = R.layout.popup_2icons;
		final View iconView = inflater.inflate(layout, null);
		final ImageView icon1View = iconView.findViewById(R.id.gesture_icon_1);
		final ImageView icon2View = iconView.findViewById(R.id.gesture_icon_2);
		final ImageView icon3View = iconView.findViewById(R.id.gesture_icon_3);
		Resources res = pContext.getResources();
		final Drawable icon1 = res.getDrawable(pIcon1);
		icon1View.setImageDrawable(icon1);
		// findViewById returns null when the chosen layout lacks the view, so these are guarded.
		if(icon2View != null) { icon2View.setImageDrawable(res.getDrawable(pIcon2)); }
		if(icon3View != null) { icon3View.setImageDrawable(res.getDrawable(pIcon3)); }
		PopupWindow popupIcon = new PopupWindow(iconView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupIcon.setContentView(iconView);
		iconView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int iconWidth = iconView.getMeasuredWidth();
		int iconHeight = iconView.getMeasuredHeight();
		// centre the icon popup over the anchor
		int x = -iconWidth / 2 + pAnchorView.getMeasuredWidth() / 2;
		// showAsDropDown measures from the anchor's bottom-left, so moving up by half the anchor
		// height plus half the icon height centres the icon. Example: an anchor of 200x100 and an
		// icon of 80x60 give x=60 and y=-80, which puts the icon's top 20 below the anchor's top.
		int y = -iconHeight / 2 - pAnchorView.getMeasuredHeight() / 2;
		if(icon1 instanceof AnimationDrawable) {
			final AnimationDrawable ad = (AnimationDrawable)icon1;
			// Posted so the frame animation starts once the view is attached.
			icon1View.post(new Runnable() {
				@Override
				public void run() {
					ad.start();
				}
			});
		}
		prepareIconAnimations(pIcon1, haveThree, icon1View, icon2View, icon3View);
		popupIcon.showAsDropDown(pAnchorView, x, y);
		return popupIcon;
	}

	/**
	 * Only two cases animate: a single-tap icon, and a long-tap icon with three images. Any other
	 * pIcon1 leaves the icons static.
	 */
	public static void prepareIconAnimations(int pIcon1, boolean pHaveThree, final ImageView pIconView1, final ImageView pIconView2, final ImageView pIconView3) {
		if(pIcon1 == R.drawable.ic_singletap_front) {
			// Over each 1000 ms cycle, icon 1 fades in until 400 ms, is gone by 800 ms and stays
			// hidden. Icon 2 peaks at 600 ms and is gone at 1000 ms, so its flash trails the
			// first.
			Keyframe kf1 = Keyframe.ofFloat(0f, 0f);
			Keyframe kf2 = Keyframe.ofFloat(.4f, 1f);
			Keyframe kf3 = Keyframe.ofFloat(.8f, 0f);
			Keyframe kf4 = Keyframe.ofFloat(1f, 0f);
			Keyframe kf5 = Keyframe.ofFloat(0f, 0f);
			Keyframe kf6 = Keyframe.ofFloat(.6f, 1f);
			Keyframe kf7 = Keyframe.ofFloat(1f, 0f);
			PropertyValuesHolder pvh1 = PropertyValuesHolder.ofKeyframe(View.ALPHA, kf1, kf2, kf3, kf4);
			PropertyValuesHolder pvh2 = PropertyValuesHolder.ofKeyframe(View.ALPHA, kf5, kf6, kf7);
			final ObjectAnimator oa1 = ObjectAnimator.ofPropertyValuesHolder(pIconView1, pvh1);
			final ObjectAnimator oa2 = ObjectAnimator.ofPropertyValuesHolder(pIconView2, pvh2);
			final AnimatorSet as = new AnimatorSet();
			as.play(oa1).with(oa2);
			as.setDuration(1000);
			// The repeat counts sit on the two animators, so the set never finishes on its own and
			// needs the detach cancel below.
			oa1.setRepeatCount(ValueAnimator.INFINITE);
			oa2.setRepeatCount(ValueAnimator.INFINITE);
			// The repeats end when the popup closes and takes the icons off the screen.
			pIconView1.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View pView) {
				}
				@Override
				public void onViewDetachedFromWindow(View pView) {
					as.cancel();
				}
			});
			// Posted so the set starts after the icon window has attached the views.
			pIconView1.post(new Runnable() {
				@Override
				public void run() {
					as.start();
				}
			});
		} else if(pIcon1 == R.drawable.ic_longtap_centre && pHaveThree) {
			// With zero duration, these keyframes jump icon 1 straight to full alpha; the animator
			// carries the start delay and the start and end callbacks that drive the cycle.
			PropertyValuesHolder pvh0 = PropertyValuesHolder.ofKeyframe(View.ALPHA, Keyframe.ofFloat(0, 0), Keyframe.ofFloat(0.99f, 0), Keyframe.ofFloat(1, 1));
			final ObjectAnimator oa0 = ObjectAnimator.ofPropertyValuesHolder(pIconView1, pvh0);
			final ObjectAnimator oa2 = ObjectAnimator.ofFloat(pIconView2, View.ALPHA, 0, 1);
			final ObjectAnimator oa3 = ObjectAnimator.ofFloat(pIconView3, View.ALPHA, 0, 1);
			oa0.setDuration(0);
			oa2.setDuration(1000);
			oa3.setDuration(1000);
			// All three start hidden, and each becomes visible only as its animator starts, so
			// nothing shows before the first cycle.
			pIconView1.setVisibility(View.INVISIBLE);
			pIconView2.setVisibility(View.INVISIBLE);
			pIconView3.setVisibility(View.INVISIBLE);
			oa0.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator pAnimation) {
					super.onAnimationStart(pAnimation);
					pIconView1.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animator pAnimation) {
					super.onAnimationEnd(pAnimation);
					// Icons 2 and 3 fade in together over 1000 ms once icon 1 is shown.
					oa2.start();
					oa3.start();
				}
			});
			oa2.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator pAnimation) {
					super.onAnimationStart(pAnimation);
					pIconView2.setVisibility(View.VISIBLE);
				}
			});
			oa3.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator pAnimation) {
					super.onAnimationStart(pAnimation);
					pIconView3.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationEnd(Animator pAnimation) {
					super.onAnimationEnd(pAnimation);
					pIconView1.setVisibility(View.INVISIBLE);
					pIconView2.setVisibility(View.INVISIBLE);
					pIconView3.setVisibility(View.INVISIBLE);
					// A closed popup starts no further cycle.
					if(pIconView1.isAttachedToWindow()) {
						// Each later cycle waits 333 ms with all icons hidden; the first cycle has
						// no delay because the delay is set only here.
						oa0.setStartDelay(333);
						oa0.start();
					}
				}
			});
			// Runs once just before the first draw, so the first cycle begins after the views are
			// laid out in the icon window.
			OneShotPreDrawListener.add(pIconView1, new Runnable() {
				@Override
				public void run() {
					oa0.start();
				}
			});
		} 
	}

	public final void setOnDismissListener(OnDismissListener pOnDismissListener) {
		onDismissListener = pOnDismissListener;
	}

	/**
	 * Closes every window still showing, then notifies the listener once.
	 */
	public void dismiss() {
		if(popupTextWindow != null && popupTextWindow.isShowing()) {
			popupTextWindow.dismiss();
		}
		if(popupBackground != null && popupBackground.isShowing()) {
			popupBackground.dismiss();
		}
		if(popupIconWindow != null && popupIconWindow.isShowing()) {
			popupIconWindow.dismiss();
		}
		// Closing the text window re-enters dismiss() through the dim layer's listener, so the
		// listener is cleared before it is called.
		if(onDismissListener != null) {
			OnDismissListener listener = onDismissListener;
			onDismissListener = null;
			listener.onDismiss(this);
		}
	}
	
	public interface OnDismissListener {
		void onDismiss(Poppy pPoppy);
	}
	
	/**
	 * show() reads title, message, layout and rootView without defaults, so set them first; the
	 * icon, button, anchor and listener fields are optional.
	 */
	public static class Builder {

		public final Context context;
		public int title;
		public int message;
		public int icon1, icon2, icon3;
		public int positiveLabelRes, negativeLabelRes;
		public int layout;
		public View anchorView;
		public ViewGroup rootView;
		public OnClickListener positiveOnClickListener;
		public OnClickListener negativeOnClickListener;
		public OnDismissListener onDismissListener;

		public Builder(Context pContext) {
			context = pContext;
		}

		public Builder withTitle(int pTitle) {
			title = pTitle;
			return this;
		}

		public Builder withMessage(int pMessage) {
			message = pMessage;
			return this;
		}

		/**
		 * Leaves icon2 and icon3 as they are (zero on a new Builder), which selects the
		 * single-icon layout.
		 */
		public Builder withIcon(int pIcon) { icon1 = pIcon; return this; }

		public Builder withIcons(int pIcon1, int pIcon2, int pIcon3) { icon1 = pIcon1; icon2 = pIcon2; icon3 = pIcon3; return this; }

		/**
		 * A label id of zero or less keeps the button hidden; l may be null, and the button still
		 * closes the popup when shown.
		 */
		public Builder withPositiveButton(int r, OnClickListener l) {
			positiveLabelRes = r;
			positiveOnClickListener = l;
			return this;
		}

		/**
		 * A non-null l also reveals the button bar in the card.
		 */
		public Builder withNegativeButton(int r, OnClickListener l) {
			negativeLabelRes = r;
			negativeOnClickListener = l;
			return this;
		}

		public Builder withLayout(int l) {
			layout = l;
			return this;
		}

		/**
		 * Without an anchor, the card is placed against the root and no icon window is shown.
		 */
		public Builder onView(View pAnchorView) {
			anchorView = pAnchorView;
			return this;
		}

		public Builder withRoot(ViewGroup pRootView) {
			rootView = pRootView;
			return this;
		}

		public Poppy show() {
			String title_str = context.getString(title);
			String msg_str = context.getString(message);
			// Ids of zero become empty labels, which hide their buttons.
			String negativeLabel_str = negativeLabelRes > 0 ? context.getString(negativeLabelRes) : "";
			String positiveLabel_str = positiveLabelRes > 0 ? context.getString(positiveLabelRes) : "";
			final Poppy poppy = showPopupInternal(anchorView, rootView,
					title_str, msg_str, icon1, icon2, icon3,
					negativeOnClickListener, negativeLabel_str,
					positiveOnClickListener, positiveLabel_str,
					layout);
			// Set after showing because the Poppy exists only once showPopupInternal returns.
			poppy.setOnDismissListener(onDismissListener);
			return poppy;
		}

		public Builder setOnDismissListener(OnDismissListener l) {
			onDismissListener = l;
			return this;
		}
	}
}
