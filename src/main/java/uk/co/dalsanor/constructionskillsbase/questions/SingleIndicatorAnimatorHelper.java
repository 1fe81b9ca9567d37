/*
 * Slides an indicator view in from the right edge of its parent and back out, using two
 * translationX animators that are created on first use. The off-screen offset is the parent's
 * measured width minus the indicator's x position, so it is only meaningful after layout.
 * animateIn and animateOut cancel or take over from each other, so a half-finished slide reverses
 * from where it stopped. When the exit ends, the indicator is left invisible at the off-screen
 * offset. An optional listener receives start events from both animations, and cancel and end
 * events from the exit.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Provide animation to swipe away swipe indicator.
 */
public class SingleIndicatorAnimatorHelper {
    public static final FastOutSlowInInterpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    public ObjectAnimator enterAnimator;
    public ObjectAnimator exitAnimator;
    /**
     * Zero until first computed; recomputed only while it is zero or negative.
     */
    public float indicatorOffscreenTranslationX = 0;
    public final View indicator;
    public final View parentView;
    public final Animator.AnimatorListener animatorListener;

    public SingleIndicatorAnimatorHelper(View indicator, View parentView) {
        this(indicator, parentView, null);
    }

    public SingleIndicatorAnimatorHelper(View indicator, View parentView, Animator.AnimatorListener animatorListener) {
        this.indicator = indicator;
        this.animatorListener = animatorListener;
        // Starts hidden, so the first animateIn always runs the slide.
        indicator.setVisibility(View.INVISIBLE);
        this.parentView = parentView;
    }

    /**
     * Move indicator on-screen and make it visible.
     */
    public void animateIn() {
        initialiseAnimatorsIfNeeded();
        // Stops any slide out so it cannot hide the indicator after the entry starts.
        exitAnimator.cancel();

        // If enterAnimator is already running we don't need to move it again.
        // If the view is visible we should only move the indicator on-screen if it isn't already
        if (!enterAnimator.isRunning() && isOffscreen() || indicator.getVisibility() != View.VISIBLE) {
            indicator.setTranslationX(indicatorOffscreenTranslationX);
            indicator.setVisibility(View.VISIBLE);
            enterAnimator.start();
        }
    }

    public void initialiseAnimatorsIfNeeded() {
        if (enterAnimator != null && exitAnimator != null) {
            return;
        }

        // Must run before the animators are built, because they capture the offset as fixed start
        // or end values.
        calculateOffscreenDistance();

        if (enterAnimator == null) {
            enterAnimator = ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X,
                    indicatorOffscreenTranslationX, 0);
            enterAnimator.setInterpolator(INTERPOLATOR);
            enterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (animatorListener != null) {
                        animatorListener.onAnimationStart(animation);
                    }
                }
            });
        }
        if (exitAnimator == null) {
            exitAnimator = ObjectAnimator.ofFloat(indicator, View.TRANSLATION_X,
                    0, indicatorOffscreenTranslationX);
            exitAnimator.setInterpolator(INTERPOLATOR);

            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Reset the indicator so that it starts from the correct position next time.
                    indicator.setTranslationX(indicatorOffscreenTranslationX);
                    indicator.setVisibility(View.INVISIBLE);
                }
            });
            exitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (animatorListener != null) {
                        animatorListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    if (animatorListener != null) {
                        animatorListener.onAnimationCancel(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (animatorListener != null) {
                        animatorListener.onAnimationEnd(animation);
                    }
                }
            });
        }
    }

    /**
     * @return True iff the indicator is currently offscreen.
     */
    public boolean isOffscreen() {
        // Any translation at or beyond the offset counts as off-screen.
        return indicator.getTranslationX() >= indicatorOffscreenTranslationX;
    }

    public final void calculateOffscreenDistance() {
        // A result of zero or less, such as before layout when the width is 0, is computed again
        // on the next call.
        if (indicatorOffscreenTranslationX <= 0) {
            // Example: parent width 1080 and indicator x 900 give an offset of 180, which moves
            // the indicator past the right edge.
            indicatorOffscreenTranslationX = parentView.getMeasuredWidth() - indicator.getX();
        }
    }

    /**
     * Move indicator off-screen and make it invisible.
     */
    public void animateOut() {
        initialiseAnimatorsIfNeeded();

        if (indicator.getVisibility() != View.VISIBLE) {
            // We shouldn't animate out if the indicator isn't already visible.
            return;
        }

        if (isOffscreen()) {
            // Nothing to animate if the indicator is already offscreen.
            return;
        }

        if (exitAnimator != null && !exitAnimator.isRunning()) {
            if (enterAnimator != null) {
                // Pick up the exit animation from where the enter animation is.
                Float animatedValue = (Float) enterAnimator.getAnimatedValue();
                exitAnimator.setFloatValues(animatedValue, indicatorOffscreenTranslationX);
                enterAnimator.cancel();
            }
            exitAnimator.start();
        }
    }
}
