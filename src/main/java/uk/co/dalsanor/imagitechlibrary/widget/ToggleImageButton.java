package uk.co.dalsanor.imagitechlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An ImageButton that flips between checked and unchecked on each click. The checked state is
 * added to the drawable state, so a state_checked selector shows it.
 */
public class ToggleImageButton extends ImageButton implements Checkable {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(ToggleImageButton button, boolean isChecked);
    }

    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    public boolean mChecked;
    public OnCheckedChangedListener mOnCheckedChangedListener;

    public ToggleImageButton(Context context) {
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener hears every change of state, whether from a click or from setChecked.
     */
    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        mOnCheckedChangedListener = listener;
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            if (mOnCheckedChangedListener != null) {
                mOnCheckedChangedListener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
