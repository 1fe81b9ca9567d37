package uk.co.dalsanor.mathete.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import timber.log.Timber;

import uk.co.dalsanor.imagitechlibrary.Utils;
import uk.co.dalsanor.mathete.R;

/**
 * A list adapter that can display text and/or images.
 */
public class TextMediaAdapter extends BaseAdapter {

    /*****START declaration of class fields*****/
    public Context mContext = null;
    /**
     * Stays 0 with the one-argument constructor; it must be set before getView inflates a row.
     */
    public int mRowResource;
    public List<Pair<String, String>> mDataList;
    public LayoutInflater mInflater;
    public boolean mEnabled = true;
    /*****END declaration of class fields*****/

    /*****START constructors*****/
    public TextMediaAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public TextMediaAdapter(Context context, int rowResource) {
        this(context);
        this.mRowResource = rowResource;
    }


    /*****END constructors*****/

    public void setItems(List<Pair<String, String>> results) {
        // The list is held as passed, not copied; callers must call notifyDataSetChanged for the
        // list view to update.
        this.mDataList = results;
    }

    /*****START AdapterView.Adapter methods*****/

    @Override
    public int getCount() {
        int size = 0;
        if (mDataList != null) {
            size = mDataList.size();
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Pair<String, String> getItem(int position) {
        // Unlike getCount, this throws when no list is set; it is only safe for positions below
        // getCount.
        return mDataList.get(position);
    }

    /**
     * @param position    position
     * @param convertView convertView
     * @param parent      parent
     * @return View
     */
    @Override
    public View getView(
            final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(mRowResource, parent, false);
        }
        // The row layout must contain the text view; the image view may be absent, as
        // computeImageFromAssets accepts null.
        TextView textView = (TextView) v.findViewById(R.id.selectable_text);
        ImageView imageView = (ImageView) v.findViewById(R.id.answer_image);

        Pair<String, String> rowData = getItem(position);
        // A null or empty first value clears the text view's current text.
        if (!TextUtils.isEmpty(rowData.first)) {
            textView.setText(Html.fromHtml(rowData.first));
        } else {
            textView.setText(null);
        }
        // Enabled state is applied on every bind so that recycled rows follow the current
        // mEnabled.
        textView.setEnabled(mEnabled);

        String photoFilename = rowData.second;
        computeImageFromAssets(photoFilename, imageView);
        v.setEnabled(mEnabled);

        return v;
    }

    /**
     * Shows the image from the assets in the given view, or hides the view if there is no image.
     *
     * @param photoFilename Filename of image for display
     * @param imageView     ImageView container
     */
    public static void computeImageFromAssets(final String photoFilename, final ImageView imageView) {
        if (imageView != null) {
            // Made visible first so a row hidden for an earlier item shows again; a null file name
            // hides it.
            imageView.setVisibility(View.VISIBLE);
            if (photoFilename != null) {
                try {
                    Utils.setImageFromAssets(
                            imageView.getContext(), photoFilename, imageView);
                } catch (Exception e) {
                    // On a load failure the view stays visible.
                    Timber.e(e, "Couldn't load image from %s", photoFilename);
                    e.printStackTrace();
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /*****END AdapterView.Adapter methods*****/

    @Override
    public boolean isEnabled(int position) {
        // While disabled no row can be selected; otherwise BaseAdapter decides.
        if (mEnabled) {
            return super.isEnabled(position);
        }
        return false;
    }
}
