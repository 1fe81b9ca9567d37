/*
 * Shows one of five fixed menu drawables, chosen by index, loading each through Picasso resized to
 * the view and centre-cropped. After inflation the view sets its scale type and loads the image at
 * mCurrentPosition, which starts at 0, the splash image.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.squareup.picasso.Picasso;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class MenuImageView extends AppCompatImageView {

    public int[] IMAGE_RES_ARRAY = { R.drawable.splash_image , R.drawable.menu_knowledge_qu, R.drawable.menu_progress, R.drawable.video_thumb_setting_out, R.drawable.menu_user_details };
    public int mCurrentPosition = 0;

    public MenuImageView(Context context) {
        super(context);
    }

    public MenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageAtPosition(int position) {
        // Positions outside 0 to 4 throw ArrayIndexOutOfBoundsException, and this method never
        // updates mCurrentPosition.
        setImageRes(IMAGE_RES_ARRAY[position]);
    }

    public void setImageRes(int res ) {
        // Skipped when isInEditMode reports a layout-editor preview. The current drawable is
        // passed as placeholder so the previous image stays visible while the new one loads.
        if (!isInEditMode()) {
            Picasso.with(getContext())
                    .load(res)
                    .placeholder(getDrawable())
                    .fit()
                    .centerCrop()
                    .into(this);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setImageAtPosition(mCurrentPosition);
    }
}
