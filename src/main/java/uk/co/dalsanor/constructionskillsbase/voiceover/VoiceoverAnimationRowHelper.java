/*
 * Highlights one answer row while its voice-over plays. On start, the indicator animator is
 * created on first use over the indicator view and its parent. A posted task then fades the end of
 * the bullet text with a gradient shader and animates the indicator in. On stop, the shader is
 * removed at once and the posted task animates the indicator out. The playing flag lets a posted
 * start task see that a stop came after it was queued.
 */
package uk.co.dalsanor.constructionskillsbase.voiceover;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import uk.co.dalsanor.constructionskillsbase.questions.SingleIndicatorAnimatorHelper;

public class VoiceoverAnimationRowHelper {

    public final View indicatorView;

    public TextView bulletTextView;

    public SingleIndicatorAnimatorHelper indicatorAnimatorHelper;

    /**
     * Opaque copy of the text colour, refreshed each time a start task applies the gradient.
     */
    public int textColourFull;

    private boolean playing;

    public VoiceoverAnimationRowHelper(View indicatorView, TextView bulletTextView) {
        this.indicatorView = indicatorView;
        this.bulletTextView = bulletTextView;
    }

    public void onVoiceoverBulletPlayback(final boolean start) {
        // Records the latest call, so a start task that runs after a stop skips the gradient.
        playing = start;
        if (start) {
            if (indicatorAnimatorHelper == null) {
                // The parent is cast to View, so the indicator must already sit in a view
                // hierarchy.
                indicatorAnimatorHelper = new SingleIndicatorAnimatorHelper(indicatorView, (View) indicatorView.getParent());
            }
        } else {
            bulletTextView.getPaint().setShader(null);
            bulletTextView.invalidate();
        }

        // Runs later on the text view's message queue, so the gradient uses the width and height
        // the view has at that time.
        bulletTextView.post(new Runnable() {
            @Override
            public void run() {
                if (start && playing) {
                    int colour = bulletTextView.getCurrentTextColor();
                    // Alpha is forced to 255 and 0, whatever the current colour's own alpha.
                    textColourFull = Color.argb(255, Color.red(colour), Color.green(colour), Color.blue(colour));
                    int textColourFade = Color.argb(0, Color.red(colour), Color.green(colour), Color.blue(colour));
                    // The gradient runs diagonally, from top-left to bottom-right. It is fully
                    // opaque up to 80% of the way, then fades to transparent by the far corner.
                    LinearGradient linearGradient = new LinearGradient(0, 0, bulletTextView.getWidth(), bulletTextView.getHeight(),
                            new int[]{textColourFull, textColourFull, textColourFade}, new float[]{0f, 0.8f, 1.0f}, Shader.TileMode.CLAMP);
                    bulletTextView.getPaint().setShader(linearGradient);
                    bulletTextView.invalidate();
                }

                // The animator is still null if a stop comes before any start, and then no
                // animation runs.
                if (indicatorAnimatorHelper != null) {
                    if (start) {
                        indicatorAnimatorHelper.animateIn();
                    } else {
                        indicatorAnimatorHelper.animateOut();
                    }
                }
            }
        });
    }

    /**
     * Same as a stop: clears the shader and animates the indicator out if it exists.
     */
    public void onVoiceoverBulletReset() {
        this.onVoiceoverBulletPlayback(false);
    }
}
