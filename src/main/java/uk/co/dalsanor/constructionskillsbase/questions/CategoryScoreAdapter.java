/*
 * Adapts a list of CategoryScore items into rows that cannot be clicked, each with a progress bar
 * tinted by the item's category colour. The base adapter builds the row and its ViewHolder.
 * getView then maps the item's colour index to a colour resource and re-tints only the bar's
 * progress layer. Before Lollipop it uses DrawableCompat; from Lollipop on it uses a colour
 * filter.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.List;

import uk.co.dalsanor.mathete.view.CategoryScoreBaseAdapter;

public class CategoryScoreAdapter extends CategoryScoreBaseAdapter<CategoryScore> {
    public CategoryScoreAdapter(Context context, int resource, int textViewResourceId, List<CategoryScore> categoryScore) {
        super(context, resource, textViewResourceId, true, categoryScore);
    }

    /**
     * Rows are display-only: returning false here and from areAllItemsEnabled stops list clicks
     * and selection highlights for every position.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // The tag is expected to hold the base adapter's ViewHolder; a row view without one would
        // fail this cast.
        CategoryScoreBaseAdapter.ViewHolder holder = (CategoryScoreBaseAdapter.ViewHolder) view.getTag();

        // Changes the colour
        int colourIndex = getItem(position).getColourIndex();
        // The raw index from the item is turned into a colour resource id, and then into a colour
        // int for the row's context.
        int colourRes = CategoryColours.getColourResFromRawColourIndex(colourIndex);
        int colour = ContextCompat.getColor(view.getContext(), colourRes);

        // Tint the progress layer; before Lollipop this goes through DrawableCompat
        Drawable progressDrawable = holder.bar.getProgressDrawable();
        // Only a layered progress drawable is re-tinted; any other kind of drawable keeps its
        // default colour.
        if (progressDrawable instanceof LayerDrawable) {
            LayerDrawable progressLayerDrawable = (LayerDrawable) progressDrawable;

            Drawable underlyingDrawable = progressLayerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Drawable wrappedDrawable = DrawableCompat.wrap(underlyingDrawable);
                DrawableCompat.setTint(wrappedDrawable, colour);
                Drawable underlyingDrawableWithTint = DrawableCompat.unwrap(wrappedDrawable);
                // The unwrapped, tinted drawable is put back under the progress layer id so the
                // layer list holds the tinted instance.
                progressLayerDrawable.setDrawableByLayerId(android.R.id.progress, underlyingDrawableWithTint);
            } else {
                underlyingDrawable.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
                progressLayerDrawable.setDrawableByLayerId(android.R.id.progress, underlyingDrawable);
            }

            // The modified layer list is set back on the bar once its progress layer has been
            // replaced.
            holder.bar.setProgressDrawable(progressDrawable);
        }

        return view;
    }
}
