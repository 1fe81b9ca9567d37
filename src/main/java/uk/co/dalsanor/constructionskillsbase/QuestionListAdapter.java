/*
 * Supplies list rows for theory questions: each row shows the question's styled text and a
 * category bar tinted with that category's colour. getView reuses a recycled row when it is given
 * one, or otherwise inflates the row layout, then fills the text and the bar. onCategoryEntry
 * builds the bar drawable through CategoriesAdapter using the stored Resources. Item ids are list
 * positions, so the id and position passed to click handlers are the same row index.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.CategoryColours;
import uk.co.dalsanor.constructionskillsbase.questions.TheoryQuestion;
import uk.co.dalsanor.constructionskillsbase.util.TextUtils;

/**
 * Displays the list of questions, used by ProblemQuestionsListActivity
 */
public class QuestionListAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    public final List<TheoryQuestion> questionList;
    public Resources resources;

    public QuestionListAdapter(Context context, List<TheoryQuestion> questionList) {
        this.resources = context.getResources();
        this.inflater = LayoutInflater.from(context);
        // The list is stored by reference, so getCount and getItem always read the caller's
        // current list.
        this.questionList = questionList;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public TheoryQuestion getItem(int position) {
        return questionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has both its text and its bar colour overwritten below, so nothing from a
        // previous row remains.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_question, parent, false);
        }

        Spanned text = TextUtils.getStyledText(getItem(position).getQuestion());
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(text);

        // The category's raw colour index is mapped to a colour resource, then resolved against
        // the row's context into a colour int.
        int resId = CategoryColours.getColourResFromRawColourIndex(this.getItem(position).getCategory().colorIndex);
        int color = ContextCompat.getColor(view.getContext(), resId);
        onCategoryEntry(view, color);

        return view;
    }

    public void onCategoryEntry(View view, int color) {
        ImageView bar = (ImageView) view.findViewById(R.id.category_code_bar);

        bar.setImageDrawable(CategoriesAdapter.getIndicatorDrawable(color, resources));
    }
}
