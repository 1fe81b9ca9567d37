package uk.co.dalsanor.imagitechlibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 is a hint entry. It is shown greyed and italic in the dropdown and cannot be picked.
 */
public class SpinnerHintAdapter extends ArrayAdapter<SpinnerHintedItem> {

    public SpinnerHintAdapter(Context context, int textViewResourceId,
                              List<SpinnerHintedItem> objects) {
        super(context, textViewResourceId, objects);
        // use the standard dropdown item layout
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Generate a List of SpinnerHintedItems
     * @param items
     * The items to add to the original list
     * @param hintedText
     * The text to be displayed when no item is selected
     * @return
     * A list of SpinnerHintedItems with original input and the hint text set at position 0
     */
    public static ArrayList<SpinnerHintedItem> generateSpinnerList(List<String> items, String hintedText) {
        // The hint always sits at index 0, so item i of the input ends up at position i + 1. items
        // must not be null.
        ArrayList<SpinnerHintedItem> updatedList = new ArrayList<SpinnerHintedItem>();
        updatedList.add(new SpinnerHintedItem(hintedText, true));
        for (String item : items) {
            updatedList.add(new SpinnerHintedItem(item, false));
        }
        return updatedList;
    }

    /**
     * Must match where generateSpinnerList puts the hint.
     */
    public static int getHintPosition() {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Dropdown views are recycled, so both branches set typeface and alpha to undo the other
        // state.
        if (view instanceof TextView) {
            final TextView tv = (TextView) view;
            float alpha;
            if (position == getHintPosition()) {
                tv.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                alpha = 0.5f;
            }
            else
            {
                tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                alpha = 1.0f;
            }
            // setAlpha exists only from Honeycomb on. Older versions show the hint at full
            // opacity.
            if (Build.VERSION.SDK_INT>=
                    Build.VERSION_CODES.HONEYCOMB) {
                tv.setAlpha(alpha);
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // disable the hint item in the dropdown
        return (position > getHintPosition());
    }
}
