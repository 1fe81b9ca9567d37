/*
 * Drives a ViewPager through a question session, turning pager positions into question, intro,
 * bullet-point, review, search or report fragments. Pages map to question manager indices either
 * through the full sequence or through a filtered subset list (unseen, unanswered, flagged or
 * incorrect). Fragments are cached in mFragments by full-sequence position, and fragment adds and
 * removes are batched into one transaction between startUpdate and finishUpdate. Each question
 * page's view state is copied into the question manager when its fragment is destroyed, leaves the
 * primary range, or is saved, and it is restored on creation. Marking runs once per adapter:
 * answers are computed on the UI thread, scored in the background, then pages are refreshed.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.QuestionSearchFragment;
import uk.co.dalsanor.constructionskillsbase.bullets.BulletPointsParser;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Categories;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Category;
import uk.co.dalsanor.constructionskillsbase.bullets.ui.BulletPointFragment;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.ExamDragAndDropReorderingQuestionFragment;
import uk.co.dalsanor.constructionskillsbase.questions.draganddropreodering.PracticeDragAndDropReorderingQuestionFragment;
import uk.co.dalsanor.imagitechlibrary.ControllableViewPager;
import uk.co.dalsanor.imagitechlibrary.XMLParser;
import uk.co.dalsanor.mathete.view.AQuestionAdapter;

/**
 * Positions come in two kinds: the pager position the ViewPager sees, and the full-sequence
 * position used as the mFragments index. In full mode the two are equal. In subset mode they
 * differ, and getFullSequencePosition converts between them.
 */
public class QuestionAdapter extends AQuestionAdapter {

    /**
     * Cache indexed by full-sequence position. instantiateItem pads it with nulls up to the needed
     * index, and destroyItem sets the slot back to null instead of removing it, so the indices
     * never shift.
     */
    public final List<Fragment> mFragments = new ArrayList<>();
    public FragmentManager mFragmentManager;
    public QuestionActivity mActivity;
    public QuestionSearchFragmentArgumentsProvider mQSFArgsProvider;
    public boolean mMarkExam;
    public ControllableViewPager.MovementController mMoveControl;
    /**
     * Records the last selected pager position, which getCurrentQuestionPosition and isFlagged
     * read.
     */
    public ControllableOnPageChangeListener mPageChangeListener = new ControllableOnPageChangeListener();
    public OnMarkingListener mOnMarkingListener;
    public QuestionManager mQMgr;
    public QuestionSelectionStrategy mStrategy;
    /**
     * Score bundle returned by the question manager's markAll. It stays null until a marking task
     * finishes and is then handed to every report fragment.
     */
    public Bundle mSessionScore;
    /**
     * Once true, getItemPosition reports review and report fragments as gone, so the pager
     * rebuilds them with the score.
     */
    public boolean mMarkingCompleted;
    /**
     * All three tasks are created once, and a task object can execute only once.
     * mMarkerTaskStarted is shared by all of them, so at most one of the three ever runs for this
     * adapter.
     */
    public MarkPracticeTestTask mMarkerTask = new MarkPracticeTestTask(this);
    public MarkExamTestTask mMarkerExamTask = new MarkExamTestTask(this);
    public MarkViewTestTask mMarkerViewTask = new MarkViewTestTask(this);
    public boolean mMarkerTaskStarted = false;
    /**
     * Instance state saved from the report fragment when it is destroyed. It is applied to the
     * next report fragment in instantiateItem so that fragment comes back as it was.
     */
    public Fragment.SavedState mReportContainerState;
    /**
     * Arguments saved from the last search fragment. When set, they take precedence over the
     * provider's arguments when a search page is rebuilt.
     */
    public Bundle mQuestionSearchOtherArgs;

    /**
     * Question manager indices in subset order, so pager position i shows question get(i). It is
     * null in full mode and replaced by updateSequence.
     */
    public List<Integer> mCurrentPageIndicesSequence = null;
    public QuestionManager.SequenceMode sequenceMode = QuestionManager.SequenceMode.FULL;
    /**
     * True only while switchToSequence runs notifyDataSetChanged. During that window
     * getItemPosition answers by cache index and setPrimaryItem does nothing.
     */
    public AtomicBoolean mPendingSubsetSeqChange = new AtomicBoolean();

    /**
     * Opened lazily by instantiateItem or destroyItem and committed, then cleared, in
     * finishUpdate.
     */
    public FragmentTransaction mCurTransaction = null;
    public Fragment mCurrentPrimaryItem = null;
    /**
     * True while notifyDataSetChanged is running. setPrimaryItem checks it so it does not start
     * another refresh in the middle of one.
     */
    public AtomicBoolean mPendingDatasetChanged = new AtomicBoolean(false);
    /**
     * Set true in startUpdate and false in finishUpdate.
     */
    public AtomicBoolean mPendingUpdate = new AtomicBoolean(false);

    /* Question book page data list */
    public List<QuestionSessionPage> pageList;

    /* Number of questions per category */
    public ArrayList<Pair<String, Integer>> categoryCounts;

    /* Number of bullet point fragments in the question book */
    public int bulletPointViewCount;

    /**
     * The context is optionally an activity, a marking listener and a search-arguments provider.
     * Each field stays null when the context does not implement that type. Bullet pages are built
     * only for the question book strategy.
     */
    public QuestionAdapter(FragmentManager fm, Context context, QuestionSelectionStrategy strategy,
                           ControllableViewPager.MovementController moveControl,
                           QuestionManager qMgr) {
        mFragmentManager = fm;
        mMoveControl = moveControl;
        if (context instanceof QuestionActivity)
            mActivity = (QuestionActivity) context;
        if (context instanceof OnMarkingListener)
            mOnMarkingListener = (OnMarkingListener) context;
        if (context instanceof QuestionSearchFragmentArgumentsProvider)
            mQSFArgsProvider = (QuestionSearchFragmentArgumentsProvider) context;
        mQMgr = qMgr;
        mStrategy = strategy;

        // Parse the bullet points and create the question book page list
        if (strategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
            // Bullet points come from a raw XML resource. If parsing throws, the error is logged
            // and the data set is still read afterwards.
            XMLParser<Categories> parser = new BulletPointsParser(context, R.raw.bullets);
            try {
                // Parse the xml file
                parser.parseFile();
            } catch (Exception e) {
                // Unable to parse, log exception
                Timber.e(e, "Couldn't parse bullet points");
            }
            // Retrieve the parsed bullet points data
            Categories bulletPoints = (Categories) parser.getDataSet();

            // Add the bullet point fragments then questions per category to the question book page list
            pageList = new ArrayList<>();
            // The grouping below assumes questions of one category are next to each other in this
            // list. A category that reappears later is counted as a new group.
            ArrayList<TheoryQuestion> questionList = mQMgr.getQuestionList();

            categoryCounts = new ArrayList<>();

            // Walks the questions in manager order and groups consecutive questions with the same
            // category name. A category's pages are added only when the next category starts, or
            // after the last question. For example, categories A,A,B,B give categoryCounts
            // (A,2),(B,2) and question pages 0–3, each group led by a bullet page when a bullet
            // category matches.
            int currentQuestion = 0;
            String currentCatName = null;
            int currentNumCatQuestions = 0;
            bulletPointViewCount = 0;
            // Uses <= so the loop runs one extra pass past the end. For an empty list that pass
            // adds nothing, leaving pageList and categoryCounts empty.
            for (int i = 0; i <= questionList.size(); i++) {
                String nextCatName;

                // Determine when the category changes
                nextCatName = i < questionList.size() ? questionList.get(i).getCategoryName() : null;
                // The pass after the last question flushes the final category, because no
                // later change will trigger it.
                if (i == questionList.size() || !nextCatName.equals(currentCatName)) {

                    /* Add question pages from the previous category */
                    // Add the question pages for the finished category to the question book list
                    if (currentCatName != null) {
                        // Find the category to add the pages for
                        Category currentCategory = null;
                        // Matches the category name against bullet titles and takes the first
                        // match. A category with no matching title gets question pages but no
                        // bullet page.
                        for (Category category : bulletPoints.getCategoriesList()) {
                            if (currentCatName.equals(category.getTitle())) {
                                currentCategory = category;
                                break;
                            }
                        }

                        if (currentCategory != null) {
                            // Create bullet point page and add to the question book page list
                            BulletPointPage bulletPointPage = new BulletPointPage(currentCategory);
                            pageList.add(bulletPointPage);
                            bulletPointViewCount++;
                        }

                        // Add the pages for the questions
                        int ques = currentQuestion;
                        // Adds question pages carrying question manager indices. For the second
                        // group in A,A,B,B, currentQuestion is 2 and the count is 2, so the pages
                        // are 2 and 3.
                        while (ques < currentQuestion + currentNumCatQuestions) {
                            pageList.add(new QuestionPage(ques));
                            ques++;
                        }

                        // Update the category question count data list
                        currentQuestion += currentNumCatQuestions;
                        categoryCounts.add(Pair.create(currentCatName, currentNumCatQuestions));
                    }

                    /* Set current category and question counts */
                    currentCatName = nextCatName;

                    // Set the question count for the next category
                    currentNumCatQuestions = 0;
                }
                // Counts question i in the category now open. On the first pass the count is reset
                // to 0 and then incremented to 1. On the final pass the increment happens but is
                // never used.
                currentNumCatQuestions += 1;
            }
        }
    }

    /**
     * Returns the sequence the pager shows right now.
     */
    public QuestionManager.SequenceMode getSequenceMode() {
        return sequenceMode;
    }

    public boolean isShowingSubset() {
        return sequenceMode.isSubset();
    }

    /**
     * In subset mode, pager positions inside the subset become full positions through their
     * question index. For example, an exam with subset [3,7] maps pager 1 to question 7, then to
     * full position 8. Pager 2 lies past the subset and becomes full position 51, the review page.
     */
    public Fragment getItem(int position) {
        int qMgrPosition = computeQuestionManagerPosition(position);
        if (sequenceMode.isSubset()) {
            if (mCurrentPageIndicesSequence != null
                    && mCurrentPageIndicesSequence.size() > 0
                    && position <= mCurrentPageIndicesSequence.size() - 1) {
                int realPosition =
                        computeRawPositionFromQuestionManagerPosition(mStrategy.mType, qMgrPosition);
                return getItemInFullSequence(realPosition, qMgrPosition);
            } else {
                // Position past the subset: the last page of the full sequence
                return getItemInFullSequence(getFullSequenceCount() - 1, qMgrPosition);
            }
        } else {
            return getItemInFullSequence(position, qMgrPosition);
        }
    }

    /**
     * Builds or returns the fragment for a full-sequence position. qMgrResponsePos is used for the
     * question bundle and type, and responsePosition is used for the cache and the intro and
     * trailing checks.
     */
    @SuppressWarnings("WeakerAccess")
    public final Fragment getItemInFullSequence(int responsePosition, final int qMgrResponsePos) throws UnsupportedOperationException {
        // Question book and problem-question sessions have no trailing page. For a practice
        // session of 20 questions, the last position is 20, so position 20 becomes the report page
        // and positions 0 to 19 are questions.
        if (responsePosition >= getLastPositionInFullSequence() &&
                mStrategy.mType != QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK &&
                mStrategy.mType != QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS) {
            // Exam trailing pages are never taken from the cache. A new report is built once
            // mMarkExam is set, and an in-test review is built otherwise.
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
                // last position is always a review screen in an exam
                if (mMarkExam) {
                    return PracticeReportContainerFragment.newInstance(mSessionScore,
                            mQMgr.getPostReviewData(), true);
                } else {
                    return new ExamInTestReviewFragment();
                }

            } else {
                // Return the cached review fragment if there is one
                if (responsePosition < mFragments.size()) {
                    Fragment reviewScreenFromCache = getCachedFragment(responsePosition, true);
                    if (reviewScreenFromCache != null) {
                        return reviewScreenFromCache;
                    }
                }
                if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH) {
                    // the last position is the search screen in a search
                    Bundle args = mQSFArgsProvider.onGetQuestionSearchArguments();
                    if (mQuestionSearchOtherArgs != null) {
                        args = mQuestionSearchOtherArgs;
                    }
                    if (args != null) {
                        return QuestionSearchFragment.newInstance(args);
                    } else {
                        return new QuestionSearchFragment();
                    }


                } else {

                    return PracticeReportContainerFragment.newInstance(mSessionScore,
                            mQMgr.getPostReviewData(), false);
                }
            }
        } else if (responsePosition < mFragments.size()) {
            // Return the cached fragment if there is one
            Fragment f = getCachedFragment(responsePosition, true);
            if (f != null) {
                return f;
            }
        }

        Fragment fragment = null;
        Timber.d("Constructing question fragment");
        // The question bundle is fetched for every new fragment, including the exam intro, whose
        // branch does not use it.
        Bundle args = mQMgr.getQuestionBundle(qMgrResponsePos);


        if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION
                && responsePosition == 0) {
            fragment = new ExamIntroFragment();
            // Lets the user swipe right from the intro page to the first question.
            mMoveControl.setCanSwipeRight(true);
        } else if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK &&
                isPageListSupported() && pageList.get(responsePosition) instanceof BulletPointPage) {
            // Create a bullet point fragment for a bullet point page of the question book
            fragment = BulletPointFragment.newInstance(((BulletPointPage) pageList.get(responsePosition)).getCategory());
        } else {
            // The type code is compared against each known code in turn, with reordering checked
            // first. Any code that matches none of them gets a normal question fragment.
            String qType = mQMgr.getQuestion(qMgrResponsePos).getQuestionType();
            boolean isDragAndDropText = qType.equals(CitbQuestionType.DRAG_AND_DROP_TEXT.code);
            boolean isDragAndDropImage = qType.equals(CitbQuestionType.DRAG_AND_DROP_IMAGE.code);
            boolean isDragAndDropReordering = qType.equals(CitbQuestionType.DRAG_AND_DROP_REORDERING.code);
            boolean isHotSpot = qType.equals(CitbQuestionType.HOT_SPOT.code);
            boolean isHotArea = qType.equals(CitbQuestionType.HOT_AREA.code);
            // Only exam simulation uses the exam fragment family. Every other strategy, such as
            // practice, view or search, uses the practice fragments.
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
                if (isDragAndDropReordering) {
                    fragment = ExamDragAndDropReorderingQuestionFragment.newInstance(args);
                }else if (isDragAndDropText) {
                    fragment = ExamDragAndDropTextQuestionFragment.newInstance(args);
                } else if (isDragAndDropImage) {
                    fragment = ExamDragAndDropImageQuestionFragment.newInstance(args);
                } else if (isHotSpot) {
                    fragment = ExamHotSpotQuestionFragment.newInstance(args);
                } else if (isHotArea) {
                    fragment = ExamHotAreaQuestionFragment.newInstance(args);
                } else {
                    fragment = ExamNormalQuestionFragment.newInstance(args);
                }
            } else {
                if (isDragAndDropReordering) {
                    fragment = PracticeDragAndDropReorderingQuestionFragment.newInstance(args);
                }else if (isDragAndDropText) {
                    fragment = PracticeDragAndDropTextQuestionFragment.newInstance(args);
                } else if (isDragAndDropImage) {
                    fragment = PracticeDragAndDropImageQuestionFragment.newInstance(args);
                } else if (isHotSpot) {
                    fragment = PracticeHotSpotQuestionFragment.newInstance(args);
                } else if (isHotArea) {
                    fragment = PracticeHotAreaQuestionFragment.newInstance(args);
                } else {
                    fragment = PracticeNormalQuestionFragment.newInstance(args);
                }
            }
        }
        return fragment;
    }

    /**
     * Determines if the question book page list is supported
     *
     * @return Always false, the page list is currently disabled
     */
    public final boolean isPageListSupported() {
        return false;
    }

    /**
     * Returns the full-sequence index of the last page. An exam is fixed at 51: the intro at 0,
     * questions at 1 to 50, and the review at 51. Book and problem views end on their last
     * question, and other strategies end one page later, on the trailing page.
     */
    public int getLastPositionInFullSequence() {
        int startOffset = computeStartOffset(mStrategy.mType, false);
        int lastPosition;
        if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            lastPosition = 51; // intro first, then 50 questions, then the review screen
        } else {
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK ||
                    mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS)
                lastPosition = startOffset + mQMgr.getSize() - 1;
            else
                // one extra page for the search or results screen at the end
                lastPosition = startOffset + getQuestionPageCount();
        }
        return lastPosition;
    }

    /**
     * In subset mode this returns the index of the last subset question. The trailing page sits
     * one index beyond it because getCount adds one.
     */
    public int getLastPosition(boolean forceFullPosition) {
        if (!forceFullPosition && sequenceMode.isSubset())
            return mCurrentPageIndicesSequence.size() - 1;
        else
            return getLastPositionInFullSequence();
    }

    /**
     * Only exam simulation has an offset of 1, for the intro page. forceFullPos turns the offset
     * off.
     */
    public static int computeStartOffset(QuestionSelectionStrategy.QuestionSelectionType type, boolean forceFullPos) {
        int startOffset = 0;
        if (type == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION &&
                !forceFullPos) {
            startOffset = 1;
        }
        return startOffset;
    }

    /**
     * All three entry points share mMarkerTaskStarted, so only the first call made on this adapter
     * starts a task, and every later call is ignored.
     */
    public void markAllPracticeAsync() {
        if (!mMarkerTaskStarted) {
            mMarkerTaskStarted = true;
            mMarkerTask.execute();
        }
    }

    public void markAllViewAsync() {
        if (!mMarkerTaskStarted) {
            mMarkerTaskStarted = true;
            mMarkerViewTask.execute();
        }
    }

    public void markAllExamAsync() {
        if (!mMarkerTaskStarted) {
            mMarkerTaskStarted = true;
            mMarkerExamTask.execute();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Timber.d("Creating object at position %d", position);
        // Computed before getItem so the fragment is cached at its full-sequence index even when
        // the pager shows a subset.
        int overallPosition = getFullSequencePosition(position, false);
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        // Gives a report fragment its earlier saved instance state so it does not start blank.
        if (fragment instanceof ReportContainerFragment && mReportContainerState != null) {
            fragment.setInitialSavedState(mReportContainerState);
        }

        while (mFragments.size() <= overallPosition) {
            mFragments.add(null);
        }
        // New pages start hidden from the menu and user. setPrimaryItem makes the current page
        // visible.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        // Set the objects or add the fragment
        mFragments.set(overallPosition, fragment);
        // The fragment is queued on the batched transaction, which finishUpdate commits.
        mCurTransaction.add(container.getId(), fragment);

        // Adding data to Item during instantiation
        updateItem(fragment, position);

        Timber.d("instantiateItem() returned: %s", fragment);

        return fragment;
    }

    /**
     * The question's view state is saved to the manager before the fragment is removed, so a
     * recreated fragment for the same index can restore it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Timber.d("Destroying %s", object);
        if (object instanceof QuestionFragment) {
            int responsePosition = computeQuestionManagerPosition((Fragment) object);
            QuestionFragment qFragment = ((QuestionFragment) object);
            TheoryQuestion theoryQuestion = qFragment.getQuestion();
            if (theoryQuestion != null)
                Timber.d("Destroying question fragment %s", theoryQuestion.getExternalID());
            mQMgr.updateQuestionViewState(qFragment.onSaveViewState(), responsePosition);

            // Clears bitmaps from any ImageView that is a direct child of the pager container.
            for (int idx = 0; idx < container.getChildCount(); idx++) {
                View childView = container.getChildAt(idx);
                if (childView instanceof ImageView) {
                    ImageView imageViewFromPager = (ImageView) childView;
                    imageViewFromPager.setImageBitmap(null);
                }
            }
        }
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Keeps the report's instance state and the search fragment's arguments so a rebuilt page
        // can reuse them.
        if (fragment instanceof ReportContainerFragment) {
            retrieveReportState(fragment);
        } else if (fragment instanceof QuestionSearchFragment) {
            mQuestionSearchOtherArgs = ((QuestionSearchFragment) fragment).getNewInstanceArguments();
        }

        mCurTransaction.remove(fragment);
        // Maps the pager position the same way instantiateItem did, so the same cache slot is
        // cleared.
        int overallPosition = getFullSequencePosition(position, false);
        mFragments.set(overallPosition, null);
    }

    /**
     * Reads the question index from the fragment's arguments rather than from its pager slot.
     * Bundle.getInt returns 0 when the "position" key is absent.
     */
    @SuppressWarnings("ConstantConditions")
    public int computeQuestionManagerPosition(Fragment fragment) {
        return fragment.getArguments().getInt("position");
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // A container id is required because instantiateItem adds fragments to the container by
        // its id.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
        mPendingUpdate.set(true);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Commits right away, allowing state loss, so the added fragments exist before the
            // pager goes on. Clearing the field makes the next update open a new transaction.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
        mPendingUpdate.set(false);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getCount() {
        // In subset mode the count is the subset size plus one trailing review page. For example,
        // subset [3,7] gives 3 pages.
        if (!sequenceMode.isSubset())
            return getFullSequenceCount();
        else
            return mCurrentPageIndicesSequence.size() + 1;
    }

    /**
     * Counts the full sequence. An exam has 50 questions, 1 intro and 1 review, so 52. Book and
     * problem views have only their questions. Other strategies have their questions plus one
     * trailing page, so 20 questions give 21.
     */
    public int getFullSequenceCount() {
        int question_page_count;
        if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            // one extra page for the intro
            question_page_count = getQuestionPageCount() + 1;
        } else {
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK)
                return getQuestionPageCount();
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS)
                return getQuestionPageCount();

            question_page_count = getQuestionPageCount();
        }

        return question_page_count + 1;
    }

    /**
     * Exam length is fixed at 50 pages no matter how many questions the manager holds.
     */
    public int getQuestionPageCount() {
        if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION)
            return 50;
        else
            return mQMgr.getSize();
    }

    public ControllableOnPageChangeListener getOnPageChangeListener() {
        return mPageChangeListener;
    }

    /**
     * Called from doInBackground. The total time is read and stored only while some questions are
     * still unmarked, so a repeat marking keeps the first recorded time.
     */
    public Bundle markAllInternal() {
        Timber.d("markAllInternal() called");
        if (!mQMgr.isAllQuestionsMarked()) {
            // get time for marking and save it once for future use
            long totalTime = mActivity.getTotalTime();
            mQMgr.setTotalTime(totalTime);
        }
        return mQMgr.markAll();
    }

    public void enableSwipeAll() {
        for (Fragment fragment : mFragments) {
            if (fragment != null && fragment instanceof Swipable) {
                // Practice unlocks only question fragments, and an exam unlocks every swipable
                // fragment. Other strategies leave cached fragments as they are.
                if ((mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTIONS && (fragment instanceof QuestionFragment)
                        || mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION)) {

                    ((Swipable) fragment).setCanSwipeLeft(true);
                    ((Swipable) fragment).setCanSwipeRight(true);
                }

            }
        }
        // Writes the unlocked swipe flags into every saved view state and hands the list back.
        // Fragments rebuilt later restore with both directions allowed.
        ArrayList<Bundle> allViewStatesBundle = mQMgr.getQuestionViewStateList();
        for (Bundle qViewState : allViewStatesBundle) {
            qViewState.putBoolean("canSwipeLeft", true);
            qViewState.putBoolean("canSwipeRight", true);
        }
        mQMgr.setQuestionViewStateList(allViewStatesBundle);
    }

    /**
     * Stores the view states of the cached question fragments in the question manager
     */
    public void storeAllPageViewStates() {
        for (Fragment fragment : mFragments) {
            if (fragment != null && fragment instanceof QuestionFragment) {
                // Uses the question index from the fragment's arguments, not its cache slot, so
                // the state lands on the right question in subset mode as well.
                int position = computeQuestionManagerPosition(fragment);
                mQMgr.updateQuestionViewState(((QuestionFragment) fragment).onSaveViewState(), position);
            }
        }
    }

    /**
     * Only the exam-marked flag and the saved search arguments come back here. Cached fragments
     * and question view states are not part of this bundle.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            mMarkExam = bundle.getBoolean("mark_exam");
            mQuestionSearchOtherArgs = bundle.getBundle("search_other_args");
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("mark_exam", mMarkExam);
        // The trailing search page is the last cache slot when it has been created. Its current
        // arguments are captured so a restored search page reopens with them.
        if (mFragments.size() > 0) {
            Fragment lastFragment = mFragments.get(mFragments.size() - 1);
            if (lastFragment instanceof QuestionSearchFragment)
                mQuestionSearchOtherArgs = ((QuestionSearchFragment) lastFragment).getNewInstanceArguments();
        }
        bundle.putBundle("search_other_args", mQuestionSearchOtherArgs);
        // Pushes the view states of attached question fragments into the manager. The manager's
        // own state is saved separately through saveQuestionManagerState.
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null && f.isAdded() && f instanceof QuestionFragment) {
                int position = computeQuestionManagerPosition(f);
                mQMgr.updateQuestionViewState(((QuestionFragment) f).onSaveViewState(), position);
            }
        }
        return bundle;
    }

    /**
     * Saves the state of the question manager
     *
     * @return - A bundle containing saved data
     */
    public Bundle saveQuestionManagerState() {
        return mQMgr.saveState();
    }

    /**
     * Returns POSITION_NONE to have the pager rebuild a page and POSITION_UNCHANGED to keep it.
     * After marking, review and report fragments are always rebuilt so they show the score.
     */
    @Override
    public int getItemPosition(Object object) {
        if (mMarkingCompleted
                &&
                (object instanceof ExamInTestReviewFragment
                        ||
                        object instanceof PracticeReportContainerFragment)) {
            // Marking finished, the review screen has to be recreated
            return POSITION_NONE;
        }
        // In subset mode a question fragment moves to its index in the subset. For example, with
        // [3,7] the fragment for question 7 goes to position 1. Other cached fragments and review
        // pages are rebuilt.
        if (sequenceMode.isSubset()) {
            if (object instanceof QuestionFragment) {
                int question_manager_position = computeQuestionManagerPosition((Fragment) object);
                if (question_manager_position >= 0
                        && mCurrentPageIndicesSequence != null
                        && mCurrentPageIndicesSequence.contains(question_manager_position)) {
                    return mCurrentPageIndicesSequence.indexOf(question_manager_position);
                }
            }
            if (object instanceof ExamInTestReviewFragment) {
                return POSITION_NONE;
            }
            if (object instanceof Fragment && mFragments.contains(object)) {
                return POSITION_NONE;
            }

            // Any object not handled above is logged with a stack trace and dropped from the
            // pager.
            try {
                throw new Exception(object + " is not supported for the subset");
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e);
            }
            return POSITION_NONE;
        } else {
            // checks if subset sequence is changed to full sequence
            if (mPendingSubsetSeqChange.get()) {
                int position = mFragments.indexOf(object);
                return position >= 0 ? position : POSITION_NONE;
            } else
                return POSITION_UNCHANGED;
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Skipped while a sequence switch is refreshing the pager, when the positions are briefly
        // inconsistent.
        if (mPendingSubsetSeqChange.get())
            return;

        int count = getCount();
        int offscreenPageLimit = ((ViewPager) container).getOffscreenPageLimit();
        // Saves view states for cached question pages within the offscreen limit on both sides of
        // the current position. For example, position 5 with a limit of 1 and a count of 21 covers
        // pages 4 to 6.
        int rangeMin = Math.max(0, position - offscreenPageLimit);
        int rangeMax = Math.min((position + offscreenPageLimit), (count - 1));
        for (int i = rangeMin; i <= rangeMax; i++) {
            Fragment f = getCachedFragment(i, false);
            if (f instanceof QuestionFragment) {
                int questionManagerPosition = computeQuestionManagerPosition(f);
                mQMgr.updateQuestionViewState(((QuestionFragment) f).onSaveViewState(), questionManagerPosition);
            }
        }

        // When the exam review becomes primary in subset mode and the subset has changed, the
        // pager is refreshed instead of just changing the primary item. The pending-dataset check
        // stops this from firing again during that refresh.
        if (sequenceMode.isSubset() && !mPendingDatasetChanged.get() &&
                object instanceof ExamInTestReviewFragment
                && updateSequence()) {
            notifyDataSetChanged();
        } else {
            // The review page is refreshed every time it becomes primary, so its counts reflect
            // the latest answers.
            if (object instanceof ExamInTestReviewFragment)
                updateItem(object, position);
            Fragment fragment = (Fragment) object;
            // Only the primary page has menu visibility and the user-visible hint. The previous
            // primary page loses both.
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mCurrentPrimaryItem = fragment;
            }
        }
    }

    /**
     * @param savedInstanceState The state found in the saveInstanceState
     */
    public void restoreQuestionManagerState(Bundle savedInstanceState) {
        // The pager is notified after the restore so its pages are rebuilt from the restored
        // questions.
        mQMgr.restoreState(savedInstanceState);
        notifyDataSetChanged();
    }

    public void updateItem(Object obj, int position) {
        // Maps the pager position the same way getItem does, so a question fragment is given the
        // view state of its own question.
        int responsePosition = computeQuestionManagerPosition(position);
        if (obj instanceof Fragment) {
            if (obj instanceof QuestionFragment) {
                QuestionFragment fragment = ((QuestionFragment) obj);
                Bundle viewState = mQMgr.getQuestionViewState(responsePosition);
                if (viewState != null)
                    fragment.performRestoreViewState(viewState);

            } else if (obj instanceof ExamInTestReviewFragment) {
                // Stores every cached page's state first, so the viewed percentage and the subset
                // counts below include the latest changes.
                storeAllPageViewStates();
                ExamInTestReviewFragment fragment = (ExamInTestReviewFragment) obj;
                int viewed = mQMgr.getViewedQuestionPercentage();
                int unseenCount = getSubsetCount(QuestionManager.SequenceMode.UNSEEN);
                int unansweredCount = getSubsetCount(QuestionManager.SequenceMode.UNANSWERED);
                int flaggedCount = getSubsetCount(QuestionManager.SequenceMode.FLAGGED);

                // The review screen gets only whether each subset is non-empty, together with the
                // current sequence mode.
                boolean isUnseenExists = unseenCount > 0;
                boolean isUnansweredExists = unansweredCount > 0;
                boolean isFlaggedExists = flaggedCount > 0;
                ArrayList<Bundle> clonedQuestionViewStateList = mQMgr.getQuestionViewStateList();
                fragment.updateUiWithSequence(sequenceMode, isUnseenExists,
                        isUnansweredExists, isFlaggedExists);
                fragment.setData(viewed, clonedQuestionViewStateList);
            } else if (obj instanceof PracticeReportContainerFragment) {
                // updating the report with the session score
                if (mSessionScore != null) {
                    ((PracticeReportContainerFragment) obj).setData(mSessionScore, mQMgr.getPostReviewData());
                }
            }

        }

    }

    /**
     * Returns null when the mapped slot is past the end of the cache or has no fragment. Pass
     * forceFullPos true when position is already a full-sequence index.
     */
    public Fragment getCachedFragment(int position, boolean forceFullPos) {
        int overallPosition = getFullSequencePosition(position, forceFullPos);
        if (mFragments.size() > overallPosition) {
            Fragment f = mFragments.get(overallPosition);
            if (f != null) {
                return f;
            }
        }
        Timber.v("getCachedFragment: No fragment at %s", overallPosition);
        return null;
    }

    /**
     * In subset mode, positions inside the subset map through their question index, and later
     * positions map to the last full page. For example, an exam with subset [3,7] maps 1 to 8 and
     * 2 to 51. Any exception, such as a null subset list, gives -1.
     */
    public int getFullSequencePosition(int position, boolean forceFullPos) {
        if (!forceFullPos && sequenceMode.isSubset()) {
            try {
                if (position >= mCurrentPageIndicesSequence.size()) {
                    position = getFullSequenceCount() - 1;
                } else {
                    int realQuestionNum;
                    if (position < mCurrentPageIndicesSequence.size()) {
                        realQuestionNum = mCurrentPageIndicesSequence.get(position);
                    } else {
                        realQuestionNum = mCurrentPageIndicesSequence.get(mCurrentPageIndicesSequence.size() - 1);
                    }
                    position = computeRawPositionFromQuestionManagerPosition(mStrategy.mType,
                            realQuestionNum);
                }
            } catch (Exception e) {
                Timber.e(e);
                e.printStackTrace();
                position = -1;
            }
        }
        return position;
    }

    /**
     * Converts the listener's last selected pager position into a question manager index.
     */
    public int getCurrentQuestionPosition() {
        return computeQuestionManagerPosition(mPageChangeListener.getCurrentPosition());
    }

    /**
     * computes the position in the Question manager (QuestionManager)
     * for a position in the full sequence
     *
     * @param strategyType QuestionSelectionType
     * @param position     The ViewPager position sequence to map with the question manager sequence
     * @return the position of the QuestionManager sequence
     */

    public int computeQuestionManagerPositionFullSequence(QuestionSelectionStrategy.QuestionSelectionType strategyType,
                                                          int position) {
        // An exam maps the intro to question 0 and positions 1 to 50 to questions 0 to 49.
        // Position 51 and beyond step down one at a time until 50, so the review maps to 49. Other
        // strategies subtract their offset of 0.
        int question_manager_position = 0;
        int startOffset = computeStartOffset(strategyType, false);
        if (strategyType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            if (position < startOffset) {
                question_manager_position = 0;
            } else if (position < (50 + startOffset)) {
                question_manager_position = position - startOffset;
            } else {
                question_manager_position = computeQuestionManagerPositionFullSequence(strategyType, position - 1);
            }
        } else if (strategyType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK &&
                isPageListSupported()) {
            // Question book page-list mapping. Non-question pages take the index of the page after
            // them.
            if (position < startOffset) {
                question_manager_position = 0;
            } else {
                QuestionSessionPage page = pageList.get(position);
                if (page instanceof QuestionPage) {
                    question_manager_position = ((QuestionPage) page).getQuestionIdx();
                } else {
                    // If page isn't a question page, use the index of the following page
                    question_manager_position = computeQuestionManagerPositionFullSequence(strategyType, position + 1);
                }
            }
        } else {
            question_manager_position = position - startOffset;

        }
        return question_manager_position;
    }

    /**
     * Chooses the subset or full mapping according to the current sequence mode.
     */
    public int computeQuestionManagerPosition(int position) {
        int questionManagerPos;
        if (sequenceMode.isSubset()) {
            questionManagerPos = computeQuestionManagerPositionSubsetSequence(position);
        } else {
            questionManagerPos =
                    computeQuestionManagerPositionFullSequence(mStrategy.mType, position);
        }
        return questionManagerPos;
    }

    public int computeQuestionManagerPositionSubsetSequence(int position) {
        int questionManagerPos;
        // Positions outside the subset, or any position when the list is missing or empty, map to
        // the manager's last question. With 30 questions that is index 29.
        if (mCurrentPageIndicesSequence == null
                || mCurrentPageIndicesSequence.size() == 0
                || position > mCurrentPageIndicesSequence.size() - 1) {
            // position outside the subset sequence, use the last question
            questionManagerPos = mQMgr.getSize() - 1;
        } else {
            questionManagerPos = mCurrentPageIndicesSequence.get(position);
        }
        return questionManagerPos;
    }

    /**
     * Adds the start offset: 1 for an exam and 0 otherwise. For example, exam question 7 is at
     * full position 8.
     */
    public static int computeRawPositionFromQuestionManagerPosition(QuestionSelectionStrategy.QuestionSelectionType strategyType,
                                                                    int question_manager_position) {
        int startOffset = computeStartOffset(strategyType, false);
        if (strategyType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            return question_manager_position + startOffset;
        } else {
            return question_manager_position + startOffset;
        }
    }

    /**
     * In subset mode this returns the question's index in the subset list and throws if the
     * question is not in the subset. In full mode, or with an empty or missing subset list, it
     * falls back to the static full-sequence mapping.
     */
    public int computeRawPositionFromQuestionManagerPosition(int question_manager_position) throws Exception {
        if (sequenceMode.isSubset()) {
            if (mCurrentPageIndicesSequence != null && mCurrentPageIndicesSequence.size() > 0) {
                if (mCurrentPageIndicesSequence.contains(question_manager_position))
                    return mCurrentPageIndicesSequence.indexOf(question_manager_position);
                else
                    throw new Exception(String.format("question not found: %d", question_manager_position));
            }
        }

        return computeRawPositionFromQuestionManagerPosition(mStrategy.mType, question_manager_position);
    }

    public void setFlagged(int pagerPosition, final boolean checked) {
        int qMgrPos = computeQuestionManagerPosition(pagerPosition);
        // The flag is written to the view state at once, starting from an empty bundle if there is
        // none, so screens that read view states see it right away. The manager's own flag is
        // updated on a background task afterwards.
        Bundle viewState = mQMgr.getQuestionViewState(qMgrPos);
        if (viewState == null) {
            viewState = new Bundle();
        }
        viewState.putBoolean("flagged", checked);
        mQMgr.updateQuestionViewState(viewState, qMgrPos);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mQMgr.setFlagged(qMgrPos, checked);
                return null;
            }
        }.execute();
    }

    /**
     * Reads the flag for the page the listener last reported as selected, mapped to its question
     * manager index.
     */
    public boolean isFlagged(int pagerPosition) {
        int position = mPageChangeListener.getCurrentPosition();
        int qMgrPos = computeQuestionManagerPosition(position);
        return mQMgr.isFlagged(qMgrPos);
    }

    @SuppressWarnings("WeakerAccess")
    public int getReviewOrResultsPosition() {
        // The review or results page is always the last pager page, for exam and practice sessions
        // and for search. Any other strategy throws.
        if (mStrategy.mType.mSessionType == QuestionSelectionStrategy.SessionType.EXAM ||
                mStrategy.mType.mSessionType == QuestionSelectionStrategy.SessionType.PRACTICE ||
                mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH) {
            return getCount() - 1;
        } else {
            throw new UnsupportedOperationException("Question selection strategy is not" +
                    " supported to show review screen");
        }
    }

    /**
     * Subset modes set the mode and then load the subset, and FULL drops the subset list. The
     * pager is refreshed only when the mode itself changes, so picking the same subset again with
     * new contents does not notify here.
     */
    public void switchToSequence(QuestionManager.SequenceMode seqType) {
        QuestionManager.SequenceMode oldSequenceMode = sequenceMode;
        if (seqType == QuestionManager.SequenceMode.UNSEEN) {
            sequenceMode = seqType;
            updateSequence();
        } else if (seqType == QuestionManager.SequenceMode.UNANSWERED) {
            sequenceMode = seqType;
            updateSequence();
        } else if (seqType == QuestionManager.SequenceMode.FLAGGED) {
            sequenceMode = seqType;
            updateSequence();
        } else if (seqType == QuestionManager.SequenceMode.INCORRECT) {
            sequenceMode = seqType;
            updateSequence();
        } else if (seqType == QuestionManager.SequenceMode.FULL) {
            prepareToSwitchToFull();
        } else {
            throw new UnsupportedOperationException(QuestionManager.SequenceMode.class.getName() +
                    " not supported");
        }
        if (oldSequenceMode != sequenceMode) {
            // dataset of the adapter was changed, so we have to notify this adapter to clear and change the
            // fragment sequence to adjust in the new sequence
            mPendingSubsetSeqChange.set(true);
            // The flag is held around the notify so getItemPosition places fragments by their
            // cache index and setPrimaryItem stays idle.
            notifyDataSetChanged();
            mPendingSubsetSeqChange.set(false);
        }
    }

    /**
     * Clears the subset list along with the mode so full-sequence mapping is used everywhere.
     */
    public final void prepareToSwitchToFull() {
        sequenceMode = QuestionManager.SequenceMode.FULL;
        mCurrentPageIndicesSequence = null;
    }

    /**
     * Use this to update the mCurrentPageIndicesSequence to a newer list,
     * ensure that the index is correspondingly set
     */
    public boolean updateSequence() {
        ArrayList<Integer> currentSeq = null;
        boolean isChanged = false;
        // Page states are stored first so the manager has the latest answers and flags before it
        // computes the subset. A null result from the manager counts as no change.
        if (sequenceMode.isSubset() && sequenceMode != QuestionManager.SequenceMode.FULL) {
            storeAllPageViewStates();
            if (mCurrentPageIndicesSequence != null)
                currentSeq = new ArrayList<>(mCurrentPageIndicesSequence);
            List<Integer> newSequenceList = mQMgr.getSubsetSequence(sequenceMode);
            isChanged = newSequenceList != null && (!newSequenceList.equals(currentSeq));
            if (isChanged) {
                // An empty subset switches back to the full sequence. For example, flagged [2,5]
                // becoming [2] just replaces the list, while unflagging both questions returns to
                // full mode.
                if (newSequenceList.size() == 0) {
                    switchToSequence(QuestionManager.SequenceMode.FULL);
                    isChanged = true;
                } else {
                    mCurrentPageIndicesSequence = newSequenceList;
                }
            }
        }
        return isChanged;
    }

    /**
     * Returns the size of the manager's current subset, treating a null list as 0.
     */
    public int getSubsetCount(final QuestionManager.SequenceMode subset_name) {
        List<Integer> seqList = mQMgr.getSubsetSequence(subset_name);

        return seqList == null ? 0 : seqList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is held only for the duration of the parent's notify, and setPrimaryItem checks
        // it.
        mPendingDatasetChanged.set(true);
        super.notifyDataSetChanged();
        mPendingDatasetChanged.set(false);
    }

    /**
     * Tracks the selected pager position and passes every callback on to an optional external
     * listener.
     */
    public class ControllableOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public int mCurrentPosition;
        public ViewPager.OnPageChangeListener mExternalPageChangeListener;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            if (mExternalPageChangeListener != null)
                mExternalPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // When a drag starts on the last practice question before marking, the report page is
            // already cached next to it, so marking starts early. For example, with 20 questions
            // the drag from position 19 qualifies because 19 + 1 = 20.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                if ((mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTIONS
                        || mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_BY_QUESTION_TYPE)
                        &&
                        (mCurrentPosition + 1) == getQuestionPageCount()
                        &&
                        !mQMgr.isAllQuestionsMarked()) {
                    Fragment nextFragment = getCachedFragment(mCurrentPosition + 1, false);
                    if (nextFragment instanceof PracticeReportContainerFragment) {
                        markAllPracticeAsync();
                    }
                }
            }

            if (mExternalPageChangeListener != null)
                mExternalPageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            mCurrentPosition = position;

            if (mExternalPageChangeListener != null)
                mExternalPageChangeListener.onPageSelected(position);
            // Applies the selected page's own swipe permissions to the pager. Pages that are not
            // swipable block both directions.
            Fragment toUpdate = getCachedFragment(position, false);

            if (toUpdate instanceof Swipable) {
                boolean canSwipeLeft = ((Swipable) toUpdate).canSwipeLeft();
                boolean canSwipeRight = ((Swipable) toUpdate).canSwipeRight();
                mMoveControl.setCanSwipeLeft(canSwipeLeft);
                mMoveControl.setCanSwipeRight(canSwipeRight);

                ViewGroup view = (ViewGroup) toUpdate.getView();

                if (view != null) {
                    // Keep touch events in the page when neither swipe direction is allowed
                    view.requestDisallowInterceptTouchEvent(!canSwipeLeft && !canSwipeRight);
                }
            } else {
                mMoveControl.setCanSwipeLeft(false);
                mMoveControl.setCanSwipeRight(false);
            }
            if (toUpdate instanceof QuestionFragment) {
                ((QuestionFragment) toUpdate).notifyVisible();
            }
            // Normal question pages refresh the activity's options menu when selected.
            if (toUpdate instanceof NormalQuestionFragment) {
                mActivity.supportInvalidateOptionsMenu();
            }
            // Reaching the report page starts practice marking. The shared started flag makes
            // later visits do nothing.
            if (toUpdate instanceof PracticeReportContainerFragment) {
                markAllPracticeAsync();
            }
        }

        public int getCurrentPosition() {
            return mCurrentPosition;
        }


        public void setExternalPageChangeListener(ViewPager.OnPageChangeListener externalPageChangeListener) {
            mExternalPageChangeListener = externalPageChangeListener;
        }
    }

    /**
     * Saves the report fragment's instance state through the fragment manager before it is
     * removed.
     */
    private void retrieveReportState(Fragment fragment) {

        mReportContainerState = mFragmentManager.saveFragmentInstanceState(fragment);

    }

    /**
     * Marking has three stages. onPreExecute runs on the UI thread and computes every attached
     * question and stores its state. doInBackground scores. onPostExecute publishes the score and
     * refreshes the pager, but only while the activity is still alive.
     */
    public abstract static class MarkTestBaseTask extends AsyncTask<Void, Void, Bundle> {

        /**
         * A static nested class, so this field is the task's only link to the adapter.
         */
        public final QuestionAdapter mAdapter;

        public MarkTestBaseTask(QuestionAdapter adapter) {
            mAdapter = adapter;

        }

        @Override
        public void onPreExecute() {
            Timber.d("onPreExecute() called");
            super.onPreExecute();
            // Tells the listener marking has begun before any page state is changed.
            mAdapter.mOnMarkingListener.onMarkingStarted();

            for (Fragment fragment : mAdapter.mFragments) {
                if (fragment instanceof QuestionFragment && fragment.isAdded()) {
                    // Marking the answered question(s)
                    ((QuestionFragment) fragment).computeQuestion(false);
                }
            }

            Timber.d("marked all Questions");
            // Marking the viewed/seen question(s)
            mAdapter.storeAllPageViewStates();
            Timber.d("stored view states");

            // runs after the view states were stored above
            mAdapter.mQMgr.showQuestionsAsMarked();
            Timber.d("injected marked state");
            mAdapter.enableSwipeAll();
            Timber.d("enableSwipeAll finish");
        }

        @Override
        public Bundle doInBackground(Void... params) {
            // marking runs off the UI thread
            return mAdapter.markAllInternal();
        }

        @Override
        public void onPostExecute(Bundle scoreBundle) {
            super.onPostExecute(scoreBundle);
            if (!mAdapter.mActivity.mDestroyed && !mAdapter.mActivity.isFinishing()) {
                mAdapter.mSessionScore = scoreBundle;
                mAdapter.mMarkingCompleted = true;
                Timber.d("refreshing pager adapter");
                // Refreshing now that marking is complete makes getItemPosition drop the review
                // and report pages, so they are rebuilt with mSessionScore.
                mAdapter.notifyDataSetChanged();
                Timber.d("refreshed pager adapter");
                mAdapter.mOnMarkingListener.onMarkingFinished();
                Timber.d("onMarkingFinished");
            }
        }
    }

    /**
     * Checks again that the activity is alive before the base post-processing, which checks it a
     * second time.
     */
    public static class MarkPracticeTestTask extends MarkTestBaseTask {

        public MarkPracticeTestTask(QuestionAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onPostExecute(Bundle scoreBundle) {
            if (!mAdapter.mActivity.mDestroyed && !mAdapter.mActivity.isFinishing()) {
                super.onPostExecute(scoreBundle);
            }
        }
    }

    /**
     * Uses the base marking flow unchanged.
     */
    public static class MarkViewTestTask extends MarkTestBaseTask {

        public MarkViewTestTask(QuestionAdapter adapter) {
            super(adapter);
        }

    }

    public static class MarkExamTestTask extends MarkTestBaseTask {

        public MarkExamTestTask(QuestionAdapter adapter) {
            super(adapter);
        }

        @Override
        public void onPostExecute(Bundle resultBundle) {
            // Switches back to the full sequence before refreshing, so the trailing position maps
            // to the full exam's last page. Setting mMarkExam makes that page a report instead of
            // the in-test review.
            if (!mAdapter.mActivity.mDestroyed && !mAdapter.mActivity.isFinishing()) {
                if (mAdapter.sequenceMode != QuestionManager.SequenceMode.FULL)
                    mAdapter.switchToSequence(QuestionManager.SequenceMode.FULL);
                mAdapter.mMarkExam = true;
                super.onPostExecute(resultBundle);
            }
        }
    }

    /**
     * Supplies search arguments when no arguments were saved from an earlier search fragment.
     */
    public interface QuestionSearchFragmentArgumentsProvider {
        Bundle onGetQuestionSearchArguments();
    }

}
