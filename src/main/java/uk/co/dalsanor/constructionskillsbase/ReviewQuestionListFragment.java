/*
 * Shows a reviewed exam's questions as a list with a tick or cross for each one, and lets the user
 * narrow it to the wrong answers with a switch. The data list arrives as a parcelable argument. It
 * is loaded in onActivityCreated and wrapped in the inner ResultAdapter, which keeps the full list
 * plus an incorrect-only subset and swaps its contents between them. The host activity must
 * implement both callback interfaces: one is told which question was tapped, and the other is told
 * each time the switch changes. The switch state survives recreation through the saved instance
 * bundle.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.questions.GoToQuestionCallbacks;
import uk.co.dalsanor.constructionskillsbase.questions.Swipable;

public class ReviewQuestionListFragment extends ListFragment implements Swipable{
    /**
     * Set from the host activity in onAttach and cleared again in onDetach.
     */
    public GoToQuestionCallbacks mCallbacks;
    public OnShowIncorrectListener mOnShowIncorrectCallbacks;

    /**
     * Created in onActivityCreated and null before then, which is why setData checks it before
     * notifying.
     */
    public ResultAdapter mListAdapter;
    /**
     * Replaced by setData whenever it gets a non-null list; the adapter keeps the list it was
     * built with.
     */
    public ArrayList<ReviewQuestionListData> mReviewDataList;

    /**
     * Both views are looked up in onViewCreated; the container wraps the switch and is hidden when
     * filtering would not change what is shown.
     */
    public Switch mSw_showIncorrectOnly;
    public View ctn_showIncorrectOnly;

    /*
     * Set control of whether these controls can be swiped on
     */
    public boolean mCanSwipeLeft = true, mCanSwipeRight = true;

    /**
     * The list is stored under the "review_data_list" argument key, which onActivityCreated reads
     * back, so it is kept with the fragment's arguments.
     */
    public static ReviewQuestionListFragment newInstance(ArrayList<ReviewQuestionListData> reviewDataList){
        ReviewQuestionListFragment fragment = new ReviewQuestionListFragment();

        Bundle argBundle = new Bundle();
        argBundle.putParcelableArrayList("review_data_list", reviewDataList);
        fragment.setArguments(argBundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review_question_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSw_showIncorrectOnly = (Switch) view.findViewById(R.id.switch_show_incorrect_only);
        ctn_showIncorrectOnly = view.findViewById(R.id.show_incorrect_container);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each cast logs and rethrows ClassCastException, so attaching to an activity that lacks
        // either interface fails here rather than at the first callback.
        try{
            mCallbacks = (GoToQuestionCallbacks) activity;
        }
        catch(ClassCastException e){
            Timber.e("Activity must implement " + GoToQuestionCallbacks.class.getSimpleName() + " callbacks");

            throw e;
        }

        try{
            mOnShowIncorrectCallbacks = (OnShowIncorrectListener) activity;
        }
        catch(ClassCastException e){
            Timber.e("Activity must implement " + OnShowIncorrectListener.class.getSimpleName() + " callbacks");

            throw e;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point onViewCreated has found the switch container, so setData can hide it; the
        // adapter is still null, so setData skips its notify call.
        Bundle argBundle = getArguments();
        if(argBundle != null){
            ArrayList<ReviewQuestionListData> reviewDataList = argBundle.getParcelableArrayList("review_data_list");
            setData(reviewDataList);
        }

        // If no argument list was found, mReviewDataList stays null and the adapter starts empty,
        // and its filter calls then return early.
        mListAdapter = new ResultAdapter(getActivity(), mReviewDataList);

        // The saved switch state is applied before the change listener is attached below, so
        // restoring it refilters the adapter without calling onShowIncorrect on the activity.
        if(savedInstanceState != null){
            mSw_showIncorrectOnly.setChecked(savedInstanceState.getBoolean("show_incorrect_only", false));
            mListAdapter.setShowIncorrectOnly(mSw_showIncorrectOnly.isChecked());
        }

        setListAdapter(mListAdapter);

        // The container is hidden when no answer or every answer is wrong, since the filtered list
        // would then be empty or equal to the full list; an empty list matches both tests.
        if(mReviewDataList != null){
            if(!areAnyAnsweredIncorrectly(mReviewDataList) || areAllAnsweredIncorrectly(mReviewDataList)){
                ctn_showIncorrectOnly.setVisibility(View.GONE);
            }
        }

        // Callback when display setting changed
        mSw_showIncorrectOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Filter the list according to the new switch state
                mListAdapter.setShowIncorrectOnly(isChecked);

                // Notify observer of changed setting
                mOnShowIncorrectCallbacks.onShowIncorrect(isChecked);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
        mOnShowIncorrectCallbacks = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The id is the item's index in the full list (see getItemId), so it stays right while
        // filtered; e.g. with A correct and B, C wrong, tapping the first filtered row sends 1.
        mCallbacks.onGoToQuestion((int) id);
    }

    /**
     * These four methods only store and return the swipe flags, which both start as true.
     */
    @Override
    public void setCanSwipeLeft(boolean enabled) {
        this.mCanSwipeLeft = enabled;
    }

    @Override
    public void setCanSwipeRight(boolean enabled) {
        this.mCanSwipeRight = enabled;
    }

    @Override
    public boolean canSwipeLeft() {
        return mCanSwipeLeft;
    }

    @Override
    public boolean canSwipeRight() {
        return mCanSwipeRight;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onActivityCreated reads back.
        outState.putBoolean("show_incorrect_only", mSw_showIncorrectOnly.isChecked());
    }

    /**
     * A null list is ignored and the current list kept. This method only ever hides the container,
     * never shows it, and notifies the adapter only if it already exists.
     */
    public void setData(ArrayList<ReviewQuestionListData> list){
        if(list != null){
            mReviewDataList = list;

            if(!areAnyAnsweredIncorrectly(mReviewDataList) || areAllAnsweredIncorrectly(mReviewDataList)){
                if(ctn_showIncorrectOnly != null){
                    ctn_showIncorrectOnly.setVisibility(View.GONE);
                }
            }

            if(mListAdapter != null){
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops at the first wrong answer and gives false for an empty list; the list must not be
     * null.
     */
    public static boolean areAnyAnsweredIncorrectly(ArrayList<ReviewQuestionListData> list){
        boolean anyInc = false;

        for(ReviewQuestionListData curData : list){
            if(!curData.isCorrect()){
                anyInc = true;
                break;
            }
        }

        return anyInc;
    }

    /**
     * Stops at the first correct answer; an empty list gives true because no element disproves it.
     */
    public static boolean areAllAnsweredIncorrectly(ArrayList<ReviewQuestionListData> list){
        boolean allInc = true;

        for(ReviewQuestionListData curData : list){
            if(curData.isCorrect()){
                allInc = false;
                break;
            }
        }

        return allInc;
    }

    /**
     * A callback in response to the Switch being changed in state
     */
    public interface OnShowIncorrectListener{
        void onShowIncorrect(boolean showIncorrectOnly);
    }

    /**
     * Holds the full list passed in and an incorrect-only subset built on first use; the adapter's
     * own items are filled from one of the two.
     */
    public class ResultAdapter extends ArrayAdapter<ReviewQuestionListData>{
        public final List<ReviewQuestionListData> mFullList;
        public List<ReviewQuestionListData> mIncorrectList;

        public boolean mShowIncorrectOnly;

        /**
         * Only the row layout goes to the superclass; the items are added here, so a null list
         * leaves the adapter empty instead of failing.
         */
        public ResultAdapter(Context context, List<ReviewQuestionListData> dataList){
            super(context, R.layout.exam_post_review_item);

            mFullList = dataList;
            if(dataList != null)
                addAll(dataList);
        }

        /**
         * With no full list this returns before updating mShowIncorrectOnly. The subset is
         * computed once and reused on later toggles.
         */
        public void setShowIncorrectOnly(boolean incOnly){
            if(mFullList == null)
                return;

            if(incOnly){
                if(mIncorrectList == null){
                    computeIncorrect();
                }

                clear();
                addAll(mIncorrectList);
            }
            else{
                clear();
                addAll(mFullList);
            }
            mShowIncorrectOnly = incOnly;
            notifyDataSetChanged();
        }

        /**
         * Rebuilds mIncorrectList from scratch in full-list order, keeping each item whose
         * isCorrect is false.
         */
        public void computeIncorrect(){
            if(mFullList == null)
                return;

            // Find the incorrectly answered Questions
            Iterator<ReviewQuestionListData> iterator = mFullList.iterator();
            mIncorrectList = new ArrayList<>();
            while(iterator.hasNext()){
                ReviewQuestionListData curData = iterator.next();
                if(!curData.isCorrect()){
                    mIncorrectList.add(curData);
                }
            }
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused; a new row is inflated only when convertView is null.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.exam_post_review_item, parent, false);
            }

            ReviewQuestionListData dataObj = getItem(position);

            TextView questionText = (TextView) convertView.findViewById(R.id.question_text);
            ImageView resultIcon = (ImageView) convertView.findViewById(R.id.result_icon);

            if(dataObj != null) {
                // Null or empty text clears the row, so a recycled row does not keep the previous
                // question's text.
                if (!TextUtils.isEmpty(dataObj.getText())) {
                    questionText.setText(uk.co.dalsanor.constructionskillsbase.util.TextUtils.getStyledText(dataObj.getText()));
                } else {
                    questionText.setText("");
                }
                questionText.setSingleLine(true);

                // The icon is set on every row that has data, so recycled rows always show the
                // matching icon.
                if (dataObj.isCorrect()) {
                    resultIcon.setImageResource(R.drawable.tiny_tick);
                } else {
                    resultIcon.setImageResource(R.drawable.tiny_cross);
                }
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The displayed item is looked up in the full list, so filtered rows keep their
            // original index; with no full list the result is Long.MIN_VALUE.
            if(mFullList != null)
                return mFullList.indexOf(getItem(position));

            return Long.MIN_VALUE;
        }

    }
}
