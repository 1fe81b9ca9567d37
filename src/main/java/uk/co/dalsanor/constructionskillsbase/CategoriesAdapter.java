package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.CategoryColours;

/**
 * Colours each category row's indicator and shows the questions-seen info for rows whose
 * mShowUserInfo flag is set. The flag is toggled by swiping.
 */
public class CategoriesAdapter extends SimpleCursorAdapter
{
    public boolean[] mShowUserInfo; //Stores whether the category at each index has its user info (questions seen) shown. Initialised to the cursor length in order to cover all categories.
	public Resources resources;

    public CategoryDataObserver mDatasetObserver = new CategoryDataObserver();


    public final class CategoryDataObserver extends DataSetObserver
	{
		private CategoryDataObserver()
		{
		}

		@Override
		public void onChanged()
		{
			super.onChanged();
			
			//Figure out how many categories need user info flags
			Cursor cursor = getCursor();
			// The array is allocated on the first change with a cursor, and again whenever the
			// row count differs, so its length follows the current cursor.
			if(cursor != null && (mShowUserInfo == null || mShowUserInfo.length != cursor.getCount()))
			{
				int lengthOfUserHist = cursor.getCount();
				mShowUserInfo = new boolean[lengthOfUserHist];
			}
		}
	}

	
	public CategoriesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags)
	{
		super(context, layout, c, from, to, flags);
		this.resources = context.getResources();
		// Registered here so the first cursor set on the adapter allocates mShowUserInfo before
		// rows are drawn.
		registerDataSetObserver(mDatasetObserver);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		View v = super.getView(position, convertView, parent);
		
		Cursor cursor = getCursor();
		if(cursor != null && cursor.getCount() > 0)
		{
			// The cursor is moved to this row so onCategoryEntry reads this row's columns.
			cursor.moveToPosition(position);

			int currentColorIndex = cursor.getInt(cursor.getColumnIndex("category_color_index"));
			int colorResource = CategoryColours.getColourResFromRawColourIndex(currentColorIndex);

			//Get the color from the current row.
			int zeroBasedIdx = currentColorIndex - 1; //The colour index column starts at 1
			int color = ContextCompat.getColor(v.getContext(), colorResource);

			onCategoryEntry(position, v, cursor, zeroBasedIdx, color);
		}
		
		
        
		return v;
	}

	/**
	 * Subclass hook. position indexes mShowUserInfo, so it must be below the row count of the
	 * current cursor.
	 */
	public void onCategoryEntry(int position, View view, Cursor cursor, int zeroBasedIdx, int color)
	{
	    // Set indicator of correct color for category
        ImageView fl = view.findViewById(R.id.category_code_bar); //Get category colour from imported data
        final GradientDrawable indicatorDrawable = getIndicatorDrawable(color, resources);
        fl.setImageDrawable(indicatorDrawable);

        //Display user info: questions seen percentage and text.
        View categoryInfoContainer = view.findViewById(R.id.category_info_container);
        if(categoryInfoContainer != null)
        {
            if (mShowUserInfo[position])
            {
                if(cursor != null)
                {
                    TextView questions_seen_percentage = categoryInfoContainer.findViewById(R.id.questions_seen_percentage);

                    int viewed_questions = cursor.getInt(cursor.getColumnIndex("viewed_questions"));
                    int total_questions = cursor.getInt(cursor.getColumnIndex("total_questions"));

                    // Multiplied by 100 as a float before dividing, then truncated. For example, 7
                    // of 30 gives 700 / 30 = 23.3, shown as 23.
                    float float_viewed_questions = viewed_questions * 100.0f;
                    int percentage_viewed = (int) ((float_viewed_questions) / total_questions);
                    if (questions_seen_percentage != null)
                    {
                        questions_seen_percentage.setText(resources.getString(R.string.percent, percentage_viewed));
                        //fill with category colour
                        questions_seen_percentage.setBackgroundColor(color);
                    }

                    //update text on right
                    TextView questions_seen_text = view.findViewById(R.id.questions_seen_text);
                    if (questions_seen_text != null)
                    {
                        // Plural form chosen by the total, formatted with the viewed count and
                        // then the total.
                        String questions_seen_text_for_category = resources.getQuantityString(R.plurals.questions_seen_text, total_questions, viewed_questions, total_questions);

                        questions_seen_text.setText(questions_seen_text_for_category);
                        //fill background with category colour
                        questions_seen_text.setBackgroundColor(color);

                    }

                    categoryInfoContainer.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Rows are recycled, so an unflagged row must hide the container left visible by a
                // previous row.
                categoryInfoContainer.setVisibility(View.GONE);
            }
        }


	}

    public static GradientDrawable getIndicatorDrawable(int color, Resources resources)
    {
        GradientDrawable indicatorDrawable = new GradientDrawable();
        indicatorDrawable.setColor(color);
        // The stroke is 1dp converted to pixels, for example 3 px at density 3.0.
        indicatorDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics()), Color.WHITE);

        int indicatorWidth = resources.getDimensionPixelSize(R.dimen.indicator_width);
        int indicatorHeight = resources.getDimensionPixelSize(R.dimen.indicator_height);

        indicatorDrawable.setShape(GradientDrawable.OVAL);
        indicatorDrawable.setSize(indicatorWidth, indicatorHeight);
        return indicatorDrawable;
    }

    public void setShowInfoAtPosition(int position, boolean showInfo)
    {
        mShowUserInfo[position] = showInfo;
        // Redraws every row. The observer leaves the existing array in place while its length
        // matches the row count.
        notifyDataSetChanged();
    }

	@Override
	public void setViewText(TextView v, String text)
	{
		// Shows the matching candidate category name when one exists, otherwise the raw text.
		ICandidateType cat = CandidateTypeImpl.findCandidateCategoryByName(text);
		super.setViewText(v, cat != null ? cat.getName() : text);
	}
	
	
}
