/*
 * Binds a list of category scores to list rows, each showing the category name, an optional
 * "right/total" text and a progress bar filled to the correct count. A row is inflated only when
 * no view is offered for reuse; at that point a ViewHolder with its three child views is stored as
 * the row's tag, so recycled rows skip the view lookups. The list is held by reference, and a null
 * list is treated as empty.
 */
package uk.co.dalsanor.mathete.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import uk.co.dalsanor.mathete.R;
import uk.co.dalsanor.mathete.model.ICategoryScore;

public class CategoryScoreBaseAdapter<C extends ICategoryScore> extends BaseAdapter {

    /*****START declaration of class fields*****/
    public Context context = null;
    public int layoutRes;
    public final int textViewResourceId;
    public List<C> categoryScoreList;
    public LayoutInflater inflater;
    public final boolean showCountsText;

    /*****START constructors*****/

    public CategoryScoreBaseAdapter(final Context context, final int layoutRes, final int textViewResourceId, final boolean showCountsText, final List<C> objects) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.textViewResourceId = textViewResourceId;
        this.categoryScoreList = objects;

        // The inflater is fetched once here and reused for every row that getView has to inflate.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.showCountsText = showCountsText;
    }

    /*****END constructors*****/

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        // Only a freshly inflated row gets a holder; the cast below relies on recycled rows having
        // been inflated by this branch, so they already carry a ViewHolder tag.
        if (v == null) {
            v = inflater.inflate(layoutRes, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) v.findViewById(R.id.category_name);
            holder.score = (TextView) v.findViewById(R.id.category_score);
            holder.bar = (ProgressBar) v.findViewById(R.id.category_progress);
            v.setTag(holder);

        }
        ViewHolder holder = (ViewHolder) v.getTag();

        C rowItem = getItem(position);
        String name = rowItem.getName();
        StringBuilder sb = new StringBuilder();
        String from = context.getResources().getString(R.string.category_score);
        int right = rowItem.getCorrectQuestions();
        int total = rowItem.getTotalQuestions();
        // The text is the correct count, then the category_score string, then the total; for
        // example, 3 correct of 5 gives "3", the separator, then "5".
        sb.append(Integer.toString(right)).append(from).append(total);

        holder.name.setText(name);
        // When showCountsText is false, the score view keeps whatever visibility it already has,
        // because nothing here hides it.
        if (showCountsText) {
            holder.score.setText(sb.toString());
            holder.score.setVisibility(View.VISIBLE);
        }
        // Max is set before progress, so the new correct count is measured against this row's
        // total rather than a recycled row's old maximum.
        holder.bar.setMax(total);
        holder.bar.setProgress(right);

        return v;
    }

    @Override
    public C getItem(int index) {
        // A null list or an index at or past the end yields null; a negative index still reaches
        // List.get.
        if (categoryScoreList != null && index < categoryScoreList.size()) {
            return categoryScoreList.get(index);
        } else return null;
    }

    @Override
    public int getCount() {
        if (categoryScoreList == null) return 0;
        else return categoryScoreList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /*****START inner class that saves references to views in row*****/
    public static class ViewHolder {
        public TextView name;
        public TextView score;
        public ProgressBar bar;
    }
}
