/*
 * Builds the list of theory questions for one session from the dataset database, as the strategy's
 * selection type decides, and keeps a matching list of per-question view-state Bundles where index
 * i describes question i. The constructor either restores both lists from a saved Bundle or fills
 * them through fillList. The UI reads and merges view state by position. markAll then marks every
 * viewed question, writes per-question progress and a session row, and caches the score and result
 * bundle. getPostReviewData and the INCORRECT subset read that cache, and saveState stores
 * question ids, answer orders and the cached results so restoreState can rebuild them.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import timber.log.Timber;

import uk.co.dalsanor.constructionskillsbase.CITBDatasetDatabaseFromPackage;
import uk.co.dalsanor.constructionskillsbase.CandidatePreferencesImpl;
import uk.co.dalsanor.constructionskillsbase.ICITBDatabaseDbReferencer;
import uk.co.dalsanor.constructionskillsbase.QuestionProgress;
import uk.co.dalsanor.constructionskillsbase.QuestionsTable;
import uk.co.dalsanor.constructionskillsbase.ReviewQuestionListData;
import uk.co.dalsanor.constructionskillsbase.Session;
import uk.co.dalsanor.constructionskillsbase.TestTypesTable;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionSelectionStrategy.QuestionSelectionType;
import uk.co.dalsanor.constructionskillsbase.questions.QuestionSelectionStrategy.SessionType;
import uk.co.dalsanor.constructionskillsbase.questions.casestudies.CaseStudyQuestion;
import uk.co.dalsanor.constructionskillsbase.utils.ParcelUtils;
import uk.co.dalsanor.imagitechlibrary.IDbTable;
import uk.co.dalsanor.imagitechlibrary.Utils;
import uk.co.dalsanor.mathete.model.AQuestionManager;
import uk.co.dalsanor.mathete.model.MVQuestion;
import uk.co.dalsanor.mathete.model.QuestionNode;

/**
 * Manages an array of {@link MVQuestion}s that a candidate will work with while using the app.
 */
public class QuestionManager extends AQuestionManager<TheoryQuestion> {

    /**
     * Picks which view-state positions getSubsetSequence returns; FULL is the one mode that is not
     * a subset, and getSubsetSequence throws for it.
     */
    public enum SequenceMode {
        FULL,
        UNSEEN,
        UNANSWERED,
        FLAGGED,
        INCORRECT;

        public boolean isSubset() {
            return this != FULL;
        }
    }

    /**
     * If this becomes lame, consider serialising this list instead
     */
    public ArrayList<Bundle> mViewStateList;
    /**
     * Source of the questions, test-types, progress and sessions tables, and of the raw connection
     * whose problem-question query also reads userDb.question_progress.
     */
    public CITBDatasetDatabaseFromPackage mDatasetDbHelper;
    /**
     * Passed to the exam-simulation query, and saved and restored with the rest of the state.
     */
    public String mTestTypeName;

    /**
     * Set to true when all questions have been marked
     * If true, mSessionResult will be available
     */
    public boolean mAllQuestionsMarked = false;
    /**
     * Decides each viewed question from its view-state bundle paired with the question itself.
     */
    public final SingleQuestionMarker singleQuestionMarker = new SingleQuestionMarker();
    /**
     * Score cached by markAll; while it is non-null, markAll returns it at once without marking
     * again.
     */
    public SessionScore mSessionScore;
    /**
     * Elapsed time written into the Session row by markAll; setTotalTime stops changing it once
     * everything is marked.
     */
    public long mTotalTime;
    /**
     * Taken when the manager is built and stamped on the session and on every progress row written
     * by one marking, so they all share one time.
     */
    public long mDateAttempted = Utils.getCurrentTime();

    /**
     * Its type picks the query in fillList, sets view mode and swipe keys, decides whether flags
     * persist, whether answers stay shuffled, and which session type markAll records.
     */
    public QuestionSelectionStrategy mStrategy;
    /**
     * The bundle returned by a full markAll, holding session_score and correct_questions_array;
     * null until marked, and saved under "practice_result".
     */
    public Bundle mSessionResult;
    /**
     * Used to read the candidate mask that filters questions by subset.
     */
    public Context mContext;

    /**
     * A configurable holder for MVQuestions
     * @param strategy Strategy that should be used to fill the question list
     * @param savedInstanceState found when getting from previous state e.g. screen rotate
     */
    public QuestionManager(Context context, QuestionSelectionStrategy strategy, Bundle savedInstanceState, String testTypeName) {
        // mStrategy must be set before any non-empty list reaches setQuestionList, because the
        // override reads it through areAllAnswerOrdersRandomised.
        mContext = context;
        mDatasetDbHelper = CITBDatasetDatabaseFromPackage.getInstance(context);
        mTestTypeName = testTypeName;
        mViewStateList = new ArrayList<>();
        mStrategy = strategy;
        // Starts with an empty list: the override skips ordering and does not touch mStrategy, and
        // fillList gets the non-null list it requires.
        setQuestionList(new ArrayList<TheoryQuestion>());
        boolean didRestoreFromSavedState = false;
        if(savedInstanceState != null) {
            try {
                // Replaces view states, size, score and question list from the saved ids. If any
                // step throws, the catch below clears the fields it may have half set, and a new
                // list is filled instead.
                restoreState(savedInstanceState);
                didRestoreFromSavedState = true;
            } catch (Exception e) {
                Timber.w(e, "Couldn't restore question manager. Creating new one instead.");
                mViewStateList = new ArrayList<>();
                mTestTypeName = testTypeName;
                setAllQuestionsMarked(false);
                setSessionScore(null);
                mSessionResult = null;
            }
        }
        // Fills only when nothing was restored; with a null strategy the list stays empty.
        if(!didRestoreFromSavedState && strategy != null) {
            fillList(strategy, testTypeName);
        }
    }

    /**
     * Based on the {@link QuestionSelectionStrategy} given, fills this objects {@link MVQuestion} list
     */
    public void fillList(QuestionSelectionStrategy strategy, String testTypeName) throws NullPointerException {
        // Precondition: the list must already exist, which the constructor ensures.
        if(getQuestionList() == null) {
            throw new NullPointerException("Question list is not initialised");
        }
        QuestionsTable questionsTable = (QuestionsTable) mDatasetDbHelper.getDbReferencer().getQuestionsTable();
        if(strategy != null) {
            // A size of 0 means "keep everything returned", handled after the query.
            mSize = strategy.mSize;
            QuestionSelectionType type = strategy.mType;
            if(type == QuestionSelectionType.PRACTICE_QUESTIONS) {
                setQuestionList(questionsTable.getList(strategy, true, true));
            } else if(type == QuestionSelectionType.EXAM_SIMULATION) {
                setQuestionList(((TestTypesTable)mDatasetDbHelper.getDbReferencer().
                        getTestTypesTable()).getPracticeExamQuestions(testTypeName));
            } else if (type == QuestionSelectionType.PRACTICE_QUESTION_SEARCH
                    || type == QuestionSelectionType.VIEW_QUESTION_SEARCH) {
                // Both search types load exactly the ids the strategy carries.
                setQuestionList(questionsTable.getQuestionFromIds(Arrays.asList(strategy.mQuestionIds)));
            } else if (type == QuestionSelectionType.VIEW_QUESTION_BOOK) {
                // The question book uses explicit ids when given, otherwise the general query.
                if(strategy.mQuestionIds != null) {
                    setQuestionList(questionsTable.getQuestionFromIds(Arrays.asList(strategy.mQuestionIds)));
                } else {
                    setQuestionList(questionsTable.getList(strategy, false, false));
                }
            } else if (type == QuestionSelectionType.PRACTICE_PROBLEM_QUESTIONS) {
                // Practice gets problem questions worst-ratio first; the view variant below orders
                // them by attempt date.
                setQuestionList(fillList_problemQuestions(false));
            } else if (type == QuestionSelectionType.VIEW_PROBLEM_QUESTIONS) {
                setQuestionList(fillList_problemQuestions(true));
            } else if (type == QuestionSelectionType.PRACTICE_BY_QUESTION_TYPE) {
                setQuestionList(fillList_byType(strategy.getQuestionTypeCodes()));
            } else {
                throw new UnsupportedOperationException("QuestionSelectionStrategy type not supported");
            }
        } else {
            // With no strategy, a random list of the current mSize is taken.
            setQuestionList(questionsTable.getRandomList(mSize));
        }

        int questionListSize = getQuestionList().size();
        // Clamps mSize to what the query returned. Asking for 50 and getting 30 gives 30, and
        // asking for 0 and getting 30 also gives 30. Asking for 20 and getting 30 keeps 20, so
        // only the first 20 get view states and are marked or reviewed.
        if(mSize > questionListSize) {
            Timber.w("Question list is smaller than requested size.\nRequested: " + strategy.getSize() + ", Actual: " + questionListSize);
            mSize = questionListSize;
        } else if (mSize == 0) {
            mSize = questionListSize;
        }

        // Appends one initial bundle per position, so view state i lines up with question i.
        for (int i = 0; i < mSize; i++) {
            Bundle bundle = getInitialQuestionBundle(getQuestionList().get(i), i);
            int answerCount = 6; // TODO: Make not hardcoded
            // Six unselected answer slots, all false, for every question whatever its answer
            // count.
            boolean[] selectedAnswers = new boolean[answerCount];
            bundle.putBooleanArray("selected_answers", selectedAnswers);
            mViewStateList.add(bundle);
        }
    }

    /**
     * Builds one "question_type = ?" per code joined by OR. For codes ["A","B"] the clause is
     * "question_type = ? OR question_type = ?" and args are [mask, "Case study", "A", "B"].
     */
    public final List<TheoryQuestion> fillList_byType(List<String> questionTypeCodes) {
        StringBuilder typesSqlAppend = new StringBuilder();
        for(int i = 0; i < questionTypeCodes.size(); i++) {
            typesSqlAppend.append("question_type = ?");
            if(i < questionTypeCodes.size() - 1) {
                typesSqlAppend.append(" OR ");
            }
        }
        // subset_mask&?>0 keeps questions sharing at least one bit with the candidate mask; the
        // case-study category is left out.
        String selection = "subset_mask&?>0 " +
                "   AND category_name<>?" +
                "  AND (" + typesSqlAppend.toString() + ")";
        // Mask and category come first, then one argument per question type
        String[] args = new String[2 + questionTypeCodes.size()];
        args[0] = Integer.toString(CandidatePreferencesImpl.getCandidateMask(mContext));
        args[1] = "Case study";
        for(int i = 0; i < questionTypeCodes.size(); i++) {
            args[2 + i] = questionTypeCodes.get(i);
        }
        IDbTable<TheoryQuestion> questionsTable = mDatasetDbHelper.getDbReferencer().getQuestionsTable();
        // The limit comes from mStrategy, not from mSize; a size of 0 or less sends no limit. Rows
        // come back in random order.
        int size = mStrategy.getSize();
        return questionsTable.convertCursorToList(questionsTable.query(selection, args, null, null, null, "RANDOM()",
                size > 0 ? Integer.toString(size) : null));
    }
    /**
     * Filters questions from the main questions DB as we query it.
     */
    public final ArrayList<TheoryQuestion> fillList_problemQuestions(boolean viewOnly) {

        // Question must have been last answered incorrectly, or answered wrongly more than half the time.
        // Example of how probability looks:
        // total_attempts	correct_attempts	wrong attempts ratio
        // 2	                1	                0.5
        // 2	                0	                1
        // 6	                1	                0.83333333333
        String sql = "SELECT questions.*, " +
                        "   qp.total_attempts, " +
                        "   qp.correct_attempts, " +
                        "   ((" +
                        "total_attempts-correct_attempts)*1.0/" +
                            "total_attempts*1.0" +
                        ") AS wrong_attempts_ratio " +
                    "FROM questions " +
                    "LEFT JOIN userDb.question_progress AS qp " +
                    "   ON questions.unique_id" +
                        "=qp.questionstable_id " +
                    "WHERE subset_mask&?>0 " +
                    "   AND category_name<>? " +
                    "   AND (qp.last_answered_correctly=0 " +
                        "    OR wrong_attempts_ratio>0.5)" +
                    "  ORDER BY ";

        // View mode lists the most recently attempted first; practice puts the worst wrong ratio
        // first and shuffles ties with RANDOM().
        if(viewOnly) {
            sql += "qp.date_attempted DESC";
        } else {
            sql += "wrong_attempts_ratio DESC" +
                    ", RANDOM()";
        }
        // Reads mSize, which fillList has already set from the strategy before calling here.
        if(getSize() > 0) {
            sql += " LIMIT " + getSize();
        }

        // Bound to the two placeholders in order: candidate mask, then the excluded category.
        String[] args = new String[] {
                Integer.toString(CandidatePreferencesImpl.getCandidateMask(mContext)),
                "Case study",
        };
        // The ratio multiplies by 1.0 to force real division: 6 attempts with 1 correct gives 5/6
        // ≈ 0.83 and is kept, while 2 with 1 correct gives 0.5 and is kept only if last answered
        // wrong. Questions with no progress row have NULL join columns and fail both tests. A
        // flag-only row also fails: its ratio is NULL (SQLite division by zero) and its last
        // answer counts as correct.
        Cursor c = mDatasetDbHelper.getReadableDatabase().rawQuery(sql, args);

        IDbTable<TheoryQuestion> questionsTable = mDatasetDbHelper.getDbReferencer().getQuestionsTable();
        List<TheoryQuestion> list = questionsTable.convertCursorToList(c);
        // Turns a null result into an empty list and always returns an ArrayList.
        return (list == null) ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Fill question list in this object using fk list
     * @param questionIdsList list of foreign keys (fk)
     * @param questionAnswerOrders if included, will set the answer order to these if not null.
     */
    public void fillListFromIds(List<String> questionIdsList, Bundle questionAnswerOrders) {
        // Requires getQuestionFromIds to yield at least one question per id, indexable in id
        // order, since the loop below walks both by the same index.
        List<TheoryQuestion> questionsList = ((QuestionsTable) mDatasetDbHelper.getDbReferencer().
                getQuestionsTable()).getQuestionFromIds(questionIdsList);
        // Saved orders are keyed by unique id and applied only to markable sessions, whose answers
        // are shuffled; other sessions are reset to identity order in setQuestionList.
        if(questionAnswerOrders != null) {
            int size = questionIdsList.size();
            boolean areAllAnswerOrdersRandomised = areAllAnswerOrdersRandomised();
            for (int i = 0; i < size; i++) {
                TheoryQuestion question = questionsList.get(i);
                ArrayList<Integer> orderList =
                        questionAnswerOrders.getIntegerArrayList(question.getUniqueID());
                if(orderList != null && areAllAnswerOrdersRandomised) {
                    Timber.v("restored order at " + i + ": " + orderList);
                    question.setAnswerOrdering(orderList);
                }
            }
        }
        // Stored last, after any orders are applied.
        setQuestionList(questionsList);
    }

    /**
     * Returns null for a position past the end and for a padded empty slot.
     */
    public Bundle getQuestionViewState(int position) {
        Bundle bundle = null;
        if(mViewStateList.size() > position) {
            bundle = mViewStateList.get(position);
        }
        return bundle;
    }

    /**
     * Update bundle for single question
     * @param bundle custom question state bundle, so UI can be restored on orientation change
     * @param qMgrPosition question manager position of this question
     * @return true if list was updated
     */
    public boolean updateQuestionViewState(Bundle bundle, int qMgrPosition) {
        // Inserts or merges the bundle at the given position, padding with nulls when it lies past
        // the end.
        Timber.v("Updating view state @[%d]: %s", qMgrPosition, bundle);
        int size = mViewStateList.size();
        // Example: with 3 entries and position 5, nulls go in at 3 and 4, then the bundle at 5,
        // leaving 6 entries.
        if(qMgrPosition >= size) {
            // If this index is greater than the current size, then just fill up with empty bundles first.
            // Then after, we can add to the end, because that will be the new proper index position
            if(qMgrPosition > size) {
                int listSize = size;
                for(int i = listSize; i < qMgrPosition; i++) {
                    mViewStateList.add(i, null);
                }
            }
            mViewStateList.add(qMgrPosition, bundle);
            return true;
        } else {
            Bundle listBundle = mViewStateList.get(qMgrPosition);
            if(listBundle != null) {
                boolean hasChanged = !listBundle.equals(bundle);
                // putAll only overwrites keys the new bundle has, so keys it lacks, such as
                // selected_answers or flagged set earlier, survive in the stored bundle.
                listBundle.putAll(bundle);
                mViewStateList.set(qMgrPosition, listBundle);
                return hasChanged;
            } else {
                mViewStateList.set(qMgrPosition, bundle);
                return true;
            }
        }
    }

    /**
     * Unlike getQuestionViewState, this does no bounds check and throws past the end.
     */
    public Bundle getQuestionBundle(int index) {
        return mViewStateList.get(index);
    }

    /**
     * Builds the first view state for a question. The position must be valid in the question list,
     * because the flag is read from the database for that index.
     */
    public final Bundle getInitialQuestionBundle(TheoryQuestion question, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("external_id", question.getExternalID());
        bundle.putInt("position", position);
        // Both swipe directions are allowed only for normal questions in an exam simulation.
        if(mStrategy != null && mStrategy.mType == QuestionSelectionType.EXAM_SIMULATION && question instanceof NormalQuestion) {
            bundle.putBoolean("canSwipeLeft", true);
            bundle.putBoolean("canSwipeRight", true);
        }
        if(mStrategy != null && (mStrategy.mType == QuestionSelectionType.VIEW_PROBLEM_QUESTIONS
            || mStrategy.mType == QuestionSelectionType.VIEW_QUESTION_BOOK
                || mStrategy.mType == QuestionSelectionType.VIEW_QUESTION_SEARCH)) {
            bundle.putBoolean("view_mode", true);
        }
        // One progress lookup per question, so a fresh list shows flags persisted from earlier
        // sessions.
        bundle.putBoolean("flagged", isFlaggedFromDb(position));
        return bundle;
    }

    /**
     * Calculates score for all questions currently stored
     */
    public Bundle markAll() {
        // Marks the session and builds its score and result bundle.
        Timber.d("Start markAll()");
        /*
        If session score has already been fetched, just return it.
         */
        SessionScore sessionScore = getSessionScore();
        // The cached path returns only session_score, without correct_questions_array.
        if(sessionScore != null) {
            Bundle b = new Bundle();
            b.putParcelable("session_score", sessionScore);
            return b;
        }

        SessionType sessionType = mStrategy.mType.mSessionType;
        // Markable sessions need a view state for every question; view sessions may be marked with
        // fewer.
        if(mViewStateList.size() < mSize && sessionType != SessionType.VIEW) {
            Timber.e("Haven't selected all answers\nOnly " + mViewStateList.size() + " have been selected");
            return null;
        }

        List<TheoryQuestion> questions = getQuestionList();
        // One slot per question; unviewed questions and those past mSize stay false.
        boolean[] correctQuestions = new boolean[questions.size()];
        ICITBDatabaseDbReferencer dbReferencer = mDatasetDbHelper.getDbReferencer();
        // View sessions are scored but write neither progress nor a session row.
        boolean saveUserProgress = (sessionType != SessionType.VIEW);
        int totalCorrect = getCountCorrectAndStoreAllQuestionProgress(correctQuestions,
                dbReferencer.getQuestionProgressTable(), saveUserProgress);

        Bundle bundle = new Bundle();
        SessionScore score = new SessionScore();
        score.setCorrectQuestions(totalCorrect);
        score.setTotalQuestions(mSize);
        boolean hasPassed = score.isPassed();
        Session session = new Session();
        session.setCorrectQuestions(totalCorrect);
        session.setTotalQuestions(mSize);
        session.setTimeElapsed(mTotalTime);
        session.setDate(mDateAttempted);
        // Session type is stored as 2 for an exam and 1 for anything else.
        session.setType(sessionType == SessionType.EXAM ? 2 : 1);
        Timber.d(session.toString());
        session.setPassed(hasPassed);
        if(saveUserProgress) {
            dbReferencer.getSessionsTable().addItem(session);
        }
        Timber.d("total correct count: %s", totalCorrect);

        /*
        Category subsets
         */
        Map<String, CategoryScore> category_sub_list = new HashMap<>();
        // count advances in step with the loop so correctQuestions[count] refers to the same
        // question.
        int count = 0;
        for(TheoryQuestion i_q : questions) {
            Category category = i_q.getCategory();
            String key = category.getCategoryName();
            int categoryColourIndex = category.getColorIndex();
            int order = category.getOrderValue();
            // Tallies per category name: three questions in one category with two right give 3
            // total and 2 correct.
            if(category_sub_list.containsKey(key)) {
                CategoryScore categorySub = category_sub_list.get(key);
                categorySub.setTotalQuestions(categorySub.getTotalQuestions() + 1);
                if(correctQuestions[count]) {
                    categorySub.setCorrectQuestions(categorySub.getCorrectQuestions() + 1);
                }
            } else {
                CategoryScore categorySub = new CategoryScore();
                categorySub.setName(key);
                categorySub.setTotalQuestions(1);
                categorySub.setCategoryOrder(order);
                categorySub.setColourIndex(categoryColourIndex);
                if(correctQuestions[count]) {
                    categorySub.setCorrectQuestions(1);
                }
                category_sub_list.put(key, categorySub);
            }
            count++;
        }

        /*
        Sort sub category list by category order (asc)
         */
        List<CategoryScore> categorySubList_unsorted = new ArrayList<>(category_sub_list.values());
        // TreeMap keyed by category order yields the scores in ascending order.
        SortedMap<Integer, CategoryScore> categorySubList_sorted = new TreeMap<>();
        for(CategoryScore i_subcat : categorySubList_unsorted) {
            categorySubList_sorted.put(i_subcat.getCategoryOrder(), i_subcat);
        }
        // The list is emptied and refilled with the sorted values.
        categorySubList_unsorted.clear();
        categorySubList_unsorted.addAll(categorySubList_sorted.values());

        /*
        Finalise session score
         */
        score.setCategoryScoreList(categorySubList_unsorted);
        setSessionScore(score);

        /*
        Bundle setup
         */
        bundle.putParcelable("session_score", score);
        bundle.putBooleanArray("correct_questions_array", correctQuestions);
        // Sets the marked flag and keeps the bundle for review data, subsets and saveState.
        mAllQuestionsMarked = true;
        mSessionResult = bundle;
        return bundle;
    }

    /**
     * Marks the first mSize questions, fills correctQuestions and returns the correct count.
     */
    public int getCountCorrectAndStoreAllQuestionProgress(boolean[] correctQuestions, IDbTable<QuestionProgress> questionProgressTable, boolean saveProgress) {
        Timber.d("getCountCorrectAndStoreAllQuestionProgress: begin");
        int totalCorrect = 0;
        // All progress writes happen in one transaction; if anything throws before it is marked
        // successful, endTransaction in the finally block rolls back every write.
        SQLiteDatabase db = mDatasetDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int count = 0; count < mSize; count++) {
                Bundle qData = mViewStateList.get(count);
                // Unviewed questions are not marked, count as wrong in the array and leave their
                // progress untouched.
                if(!qData.getBoolean("viewed")) {
                    continue; // TODO: maybe replace this with a clear answer choice,
                    // even if it's not necessarily related to 'viewed', at least it
                    // will be a little clearer than whats here
                }

                TheoryQuestion question = getQuestionList().get(count);
                boolean isCorrect = singleQuestionMarker.mark(Pair.create(qData, question));
                if(isCorrect) {
                    correctQuestions[count] = true;
                    totalCorrect++;
                } else {
                    correctQuestions[count] = false;
                }
                if(saveProgress) {
                    String id = question.getUniqueID();
                    boolean exists = true;
                    // Read-modify-write: a row with 4 attempts and 3 correct, answered wrong now,
                    // becomes 5 attempts, 3 correct, last answer false.
                    QuestionProgress progress = questionProgressTable.getItem(id);
                    if (progress == null) {
                        exists = false;
                        progress = new QuestionProgress();
                    }
                    progress.setQuestionId(id);
                    progress.setLastCorrectlyAnswered(isCorrect);
                    // Per-question time is not tracked here and is stored as 0.
                    progress.setTimeElapsed(0L);
                    progress.setDateAttempted(mDateAttempted);
                    if (exists) {
                        progress.setTotalAttempts(progress.getTotalAttempts() + 1);
                        int correctAttempts = progress.getCorrectAttempts();
                        if (isCorrect) {
                            correctAttempts++;
                        }
                        progress.setCorrectAttempts(correctAttempts);
                    } else {
                        progress.setCorrectAttempts(isCorrect ? 1 : 0);
                        progress.setTotalAttempts(1);
                    }

                    // Copies the session's flag for this position so the stored flag matches what
                    // the candidate last saw.
                    injectFlaggedToStore(count, progress);

                    if (exists) {
                        // Passing db makes the write part of the open transaction.
                        questionProgressTable.updateItem(progress, db);
                    } else {
                        questionProgressTable.addItem(progress, db);
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Timber.d("getCountCorrectAndStoreAllQuestionProgress: end correctCount: %d", totalCorrect);
        return totalCorrect;
    }

    /**
     * Sets the progress row's flag from the current flag state at that index.
     */
    public void injectFlaggedToStore(int index, QuestionProgress questionProgress) {
        boolean isFlagged = isFlagged(index);
        questionProgress.setFlagged(isFlagged);
    }

    /**
     * Rewrites question_state to 2 in each view-state bundle in place.
     */
    public void showQuestionsAsMarked() {
        for(Bundle bundle : getQuestionViewStateList()) {
            bundle.putInt("question_state", 2);
        }
    }

    /**
     * Persists a flag only when the strategy type keeps flags between sessions; otherwise this
     * method writes nothing.
     */
    public void setFlagged(int position, boolean isFlagged) {
        if(mStrategy != null && mStrategy.mType.mFlaggedQuestionsPersist) {
            TheoryQuestion question = getQuestion(position);
            String id = question.getUniqueID();
            IDbTable<QuestionProgress> questionProgressTable =
                    mDatasetDbHelper.getDbReferencer().getQuestionProgressTable();
            QuestionProgress progress = questionProgressTable.getItem(id);
            boolean exists = true;
            if (progress == null) {
                exists = false;
                progress = new QuestionProgress();
                progress.setQuestionId(id);
                // A flag alone is no attempt: no attempts yet, and not answered wrong.
                progress.setTotalAttempts(0);
                // Marking a flag-only row as answered correctly keeps it out of the
                // problem-question query.
                progress.setLastCorrectlyAnswered(true);
            }
            progress.setFlagged(isFlagged);

            if (exists) {
                // These writes do not take a db, so each one stands alone outside any transaction.
                questionProgressTable.updateItem(progress);
            } else {
                questionProgressTable.addItem(progress);
            }
        }
    }

    /**
     * Prefers the flag held in view state; reads the database only for persisting types when no
     * flag key exists, and returns false otherwise.
     */
    public boolean isFlagged(int currentPosition) {
        boolean isFlagged = false;
        Bundle qData = getQuestionViewState(currentPosition);
        if(qData != null && qData.containsKey("flagged")) {
            isFlagged = qData.getBoolean("flagged");
        } else if(mStrategy.mType.mFlaggedQuestionsPersist) {
            Timber.wtf("Asking DB what state flag is. SHOULDN'T HAPPEN!");
            isFlagged = isFlaggedFromDb(currentPosition);
        }
        return isFlagged;
    }

    /**
     * False when the question has no progress row.
     */
    public final boolean isFlaggedFromDb(int currentPosition) {
        TheoryQuestion question = getQuestion(currentPosition);
        String id = question.getUniqueID();
        IDbTable<QuestionProgress> questionProgressTable =
                mDatasetDbHelper.getDbReferencer().getQuestionProgressTable();
        QuestionProgress questionProgress = questionProgressTable.getItem(id);
        boolean isFlagged = false;
        if(questionProgress != null) {
            isFlagged = questionProgress.isFlagged();
        }
        return isFlagged;
    }

    /**
     * Ignored once everything is marked, so the recorded time stays fixed.
     */
    public void setTotalTime(long timeMillis) {
        if(!isAllQuestionsMarked()) {
            mTotalTime = timeMillis;
        }
    }

    public void setQuestionViewStateList(ArrayList<Bundle> mQuestionViewStateList) {
        this.mViewStateList = mQuestionViewStateList;
    }

    public ArrayList<Bundle> getQuestionViewStateList() {
        return mViewStateList;
    }

    /**
     * Set by markAll and restored by restoreState.
     */
    public boolean isAllQuestionsMarked() {
        return mAllQuestionsMarked;
    }

    public void setAllQuestionsMarked(boolean mAllQuestionsMarked) {
        this.mAllQuestionsMarked = mAllQuestionsMarked;
    }

    /**
     * Includes list of questions and their current states
     */
    public Bundle saveState() {
        // Saves only question ids, not the questions; restoreState reloads them from the database.
        ArrayList<TheoryQuestion> questionList = getQuestionList();
        int questionListSize = questionList.size();
        ArrayList<Bundle> viewStateList = getQuestionViewStateList();
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("question_view_state", viewStateList);
        ArrayList<String> idList = new ArrayList<>(questionListSize);
        Bundle answerOrderBundle = new Bundle(questionListSize);
        for(TheoryQuestion question : questionList) {
            String id = question.getUniqueID();
            idList.add(id);
            answerOrderBundle.putIntegerArrayList(id, question.getAnswerOrdering());
        }
        bundle.putStringArrayList("question_id_list", idList);
        // Answer orders are saved only for markable sessions, since view sessions are rebuilt in
        // identity order.
        if(areAllAnswerOrdersRandomised()) {
            bundle.putBundle("question_answer_orders", answerOrderBundle);
        }

        bundle.putInt("size", mSize);
        bundle.putBoolean("all_questions_marked", isAllQuestionsMarked());
        bundle.putParcelable("session_score", getSessionScore());
        bundle.putString("test_type_name", mTestTypeName);
        bundle.putBundle("practice_result", mSessionResult);

        // Measures the parcelled size; above 102400 bytes (100 kB) it only logs a warning and
        // still returns the bundle.
        long stateSize = ParcelUtils.getParcelableBytes(bundle);
        Timber.d("state size: %d", stateSize);
        long stateSizeLimit = 102400L;
        if(stateSize > stateSizeLimit) {
            Timber.w("parcel size high for %s. Size: %dkB, Limit: %dkB",
                    mStrategy, stateSize/1024, stateSizeLimit/1024);
        }
        return bundle;
    }

    /**
     * Assumes if answers are randomised, they will need to correspond to the original order
     */
    public final boolean areAllAnswerOrdersRandomised() {
        // VIEWS don't need to shuffle answer order
        // we assume PRACTICE and EXAM will mark user so we shuffle the answers
        return isUserMarkable();
    }

    /**
     * True for every session type except VIEW.
     */
    public final boolean isUserMarkable() {
        return mStrategy.mType.mSessionType != SessionType.VIEW;
    }


    /**
     * Every list stored must be an ArrayList for this cast, which saveState and the restore path
     * rely on.
     */
    @Override
    public ArrayList<TheoryQuestion> getQuestionList() {
        return (ArrayList<TheoryQuestion>) questionList;
    }

    /**
     * Reads the keys written by saveState; the view states, size, flags and score go in before the
     * questions are reloaded from ids. fillListFromIds reads mStrategy, so it must already be set,
     * as the constructor does. A missing id list throws, which the constructor catches.
     */
    public void restoreState(Bundle state) {
        ArrayList<String> questionIdsList = state.getStringArrayList("question_id_list");
        ArrayList<Bundle> viewStateList = state.getParcelableArrayList("question_view_state");
        if(viewStateList != null) {
            setQuestionViewStateList(viewStateList);
        }
        mTestTypeName = state.getString("test_type_name");
        mSize = state.getInt("size");
        setAllQuestionsMarked(state.getBoolean("all_questions_marked", false));
        SessionScore score = state.getParcelable("session_score");
        if(score != null) {
            setSessionScore(score);
        }
        mSessionResult = state.getBundle("practice_result");
        Bundle answerOrderBundle = state.getBundle("question_answer_orders");
        fillListFromIds(questionIdsList, answerOrderBundle);
    }

    public SessionScore getSessionScore() {
        return mSessionScore;
    }

    public void setSessionScore(SessionScore mSessionScore) {
        this.mSessionScore = mSessionScore;
    }

    /**
     * Skips null slots left by padding.
     */
    public int getViewedQuestionCount() {
        int count = 0;
        for(Bundle bundle : mViewStateList) {
            if(bundle != null && bundle.getBoolean("viewed")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Integer percent, truncated: 7 viewed of 9 gives 700/9 = 77.
     */
    public int getViewedQuestionPercentage() {
        return (getViewedQuestionCount() * 100 / mSize);
    }

    /**
     * @return null if session results are unavailable.
     * i.e. this is only non-null and gives a valid list after the session has been marked
     */
    public ArrayList<ReviewQuestionListData> getPostReviewData() {
        // Needs the full result bundle from markAll, since it reads correct_questions_array.
        if(mSessionResult == null) {
            return null;
        }
        boolean[] correctAnswersArray = mSessionResult.getBooleanArray("correct_questions_array");
        ArrayList<ReviewQuestionListData> reviewQuestionListData = new ArrayList<>();
        List<TheoryQuestion> mainQuestionList = questionList;
        String questionText;
        TheoryQuestion question;
        for(int i = 0; i < mSize; i++) {
            // Review numbering starts at 1.
            int qNumber = i + 1;
            question = mainQuestionList.get(i);
            // Case-study questions get their study text on the line before the question text.
            if (question instanceof CaseStudyQuestion) {
                /*
                return question that includes stuff required.
                this is because the study question is just text
                 */
                questionText = qNumber + ". " + question.getCaseStudyText() + "\n" + question.getQuestion();
            } else {
                questionText = qNumber + ". " + question.getQuestion();
            }
            reviewQuestionListData.add(new ReviewQuestionListData(correctAnswersArray[i], questionText));
        }
        return reviewQuestionListData;
    }


    /**
     * Calculate and create the mapping of the selected subset back to the original object order
     * e.g. [1,3,4] for this subset would mean
     * 1. = QuestionN, etc.
     */
    public List<Integer> getSubsetSequence(SequenceMode seqType) {
        // Returns view-state indexes matching the mode; flags at positions 0 and 2 of 4 give [0,
        // 2].
        List<Integer> indexSequence = new ArrayList<>();
        ArrayList<Bundle> bundleList = mViewStateList;
        int size = bundleList.size();
        if(seqType == SequenceMode.UNSEEN) {
            for(int i = 0; i < size; i++) {
                if(!bundleList.get(i).getBoolean("viewed", false)) {
                    indexSequence.add(i);
                }
            }
        } else if(seqType == SequenceMode.UNANSWERED) {
            for(int i = 0; i < size; i++) {
                Bundle bundle = bundleList.get(i);
                // Unanswered means viewed but not answered; unseen questions are left to UNSEEN.
                boolean isAnswered = bundle.getBoolean("answered");
                boolean isViewed = bundle.getBoolean("viewed", false);
                if(!isAnswered && isViewed) {
                    indexSequence.add(i);
                }
            }
        } else if(seqType == SequenceMode.FLAGGED) {
            for(int i = 0; i < size; i++) {
                if(bundleList.get(i).getBoolean("flagged")) {
                    indexSequence.add(i);
                }
            }
        } else if(seqType == SequenceMode.INCORRECT) {
            // Built from the review list, so before marking it is null and the call throws.
            List<ReviewQuestionListData> postReviewData = getPostReviewData();
            if (postReviewData != null) {
                for (int i = 0, reviewSize = postReviewData.size(); i < reviewSize; i++) {
                    if (!postReviewData.get(i).isCorrect()) {
                        indexSequence.add(i);
                    }
                }
            } else {
                throw new UnsupportedOperationException("Subset not supported");
            }
        } else {
            throw new UnsupportedOperationException("Subset not supported");
        }
        return indexSequence;
    }

    /**
     * For view sessions, every question gets identity order; 4 answers give [0, 1, 2, 3]. Markable
     * sessions keep the order the questions already carry. mStrategy is read only when the list is
     * non-empty.
     */
    @Override
    public void setQuestionList(List<TheoryQuestion> list) {
        super.setQuestionList(list);
        if(list.size() > 0 && !areAllAnswerOrdersRandomised()) {
            for(TheoryQuestion question : getQuestionList()) {
                int answerCount = question.getAnswerCount();
                ArrayList<Integer> ordering = new ArrayList<>(answerCount);
                for(int i = 0; i < answerCount; i++) {
                    ordering.add(i);
                }
                question.setAnswerOrdering(ordering);
            }
        }
    }
}
