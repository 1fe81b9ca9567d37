/*
 * One page of the selector carousel: an image above a text label, configured from arguments that
 * the pager adapter builds. onCreate copies the arguments into fields, and onCreateView applies
 * them to the inflated layout. Click handling comes from SelectableFragment.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;

public class SelectorItemFragment extends SelectableFragment
{
    public int mImgRes = 0;
    public String mText = null;
    public int mIndex = 0;

    public OnPageClickedListener mOnPageClickedListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle argsBundle = getArguments();

        // Without arguments the fields keep their defaults: no image, no text and index 0.
        if(argsBundle != null)
        {
            mImgRes = argsBundle.getInt("image_resource_id");
            mText = argsBundle.getString("text");

            mIndex = argsBundle.getInt("index");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View outView = inflater.inflate(R.layout.sub_fragment_selector_item, container, false);

        ImageView topRightImageView = (ImageView) outView.findViewById(R.id.selector_image);

        // Resource id 0 means no image, so a transparent drawable fills the slot; null text leaves
        // the layout's own label.
        if(mImgRes != 0)
            topRightImageView.setImageDrawable(getResources().getDrawable(mImgRes));
        else
            topRightImageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));

        if(mText != null)
        {
            ((TextView) outView.findViewById(R.id.selector_text)).setText(mText);
        }

        return outView;
    }
}
