/*
 * Runs a paged session of theory questions and the controls around it: the button bar, the
 * action-bar menu, the progress bar, the exam countdown and voiceover playback. onCreate turns the
 * launching Intent's extras into a QuestionSelectionStrategy and builds a QuestionManager from it.
 * onStart creates the QuestionAdapter once, installs the adapter's page-change listener with
 * QuestionOnPageChangeListener attached as its external listener, and creates the two voiceover
 * players. On each selected page that listener calls updateCurrentScreenType, which sets
 * mCurrentSwipableScreen. It then starts the timer on the first question screen, shows first-run
 * dialogs, and plays or defers auto voiceover. Saved state goes out through Bridge or saveState;
 * restoreState only parks the bundle in mSavedState, which onCreate and onRestoreInstanceState
 * then read.
 */
package uk.co.dalsanor.constructionskillsbase.questions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.livefront.bridge.Bridge;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.constructionskillsbase.App;
import uk.co.dalsanor.mathete.voiceoverplayer.internal.BitmaskUtils;
import uk.co.dalsanor.constructionskillsbase.CITBPreferenceUtils;
import uk.co.dalsanor.constructionskillsbase.CandidatePreferencesImpl;
import uk.co.dalsanor.constructionskillsbase.QuestionSearchFragment;
import uk.co.dalsanor.constructionskillsbase.RatingActivity;
import uk.co.dalsanor.constructionskillsbase.ReviewQuestionListFragment;
import uk.co.dalsanor.constructionskillsbase.SessionsTable;
import uk.co.dalsanor.constructionskillsbase.ShowHelpCallbacks;
import uk.co.dalsanor.constructionskillsbase.VariantConfig;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Bullet;
import uk.co.dalsanor.constructionskillsbase.bullets.data.Category;
import uk.co.dalsanor.constructionskillsbase.bullets.ui.BulletPointFragment;
import uk.co.dalsanor.constructionskillsbase.bullets.voiceover.BulletPointVoiceoverPlayer;
import uk.co.dalsanor.constructionskillsbase.help.ui.PagingHelpVideoFragment;
import uk.co.dalsanor.constructionskillsbase.state.StateManager;
import uk.co.dalsanor.constructionskillsbase.telemetry.TelemetryHelperKt;
import uk.co.dalsanor.constructionskillsbase.utils.ParcelUtils;
import uk.co.dalsanor.constructionskillsbase.voiceover.CitbQuestionVoiceoverPlayer;
import uk.co.dalsanor.imagitechlibrary.ControllableViewPager;
import uk.co.dalsanor.imagitechlibrary.Countdown;
import uk.co.dalsanor.imagitechlibrary.GeneralUtils;
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils;
import uk.co.dalsanor.imagitechlibrary.util.DialogUtils;
import uk.co.dalsanor.mathete.bookpositionpersister.BookPositionPersister;
import uk.co.dalsanor.mathete.view.AQuestionAdapter;
import uk.co.dalsanor.mathete.voiceoverplayer.VoiceoverPlaybackListener;
import uk.co.dalsanor.mathete.voiceoverplayer.question.QuestionVoiceoverPlayer;
import uk.co.dalsanor.poppy.Poppy;

/**
 * Activity that displays a session of questions in a pager.
 */
public class QuestionActivity extends AppCompatActivity implements ControllableViewPager.MovementController, IQuestionPlayer,
        GoToQuestionCallbacks,
        AQuestionAdapter.OnMarkingListener,
        ReviewQuestionListFragment.OnShowIncorrectListener,
        ShowHelpCallbacks, QuestionAdapter.QuestionSearchFragmentArgumentsProvider, QuestionStateCallbacks, QuestionProvider<TheoryQuestion>,
        MarkAllDialogFragment.OnInteractionListener, StateManager {

    /**
     * Subset modes that onPrepareOptionsMenu shows through the filter item, with a title and icon
     * for each mode, in place of the review item. FULL and INCORRECT are not in the set, so those
     * modes show the review item instead. The set is unmodifiable, so a new filter mode has to be
     * added to this declaration and to the title and icon branch in onPrepareOptionsMenu.
     */
    public static final Set<QuestionManager.SequenceMode> IN_TEST_EXAM_SEQUENCE_MODES = Collections.unmodifiableSet(EnumSet.of(
            QuestionManager.SequenceMode.UNSEEN,
            QuestionManager.SequenceMode.UNANSWERED,
            QuestionManager.SequenceMode.FLAGGED));

    // Voiceover player used for bullet points only.
    public BulletPointVoiceoverPlayer bulletsVoiceoverPlayer;

    /**
     * Passed to setDisplayHomeAsUpEnabled. The resulting up button reaches onOptionsItemSelected
     * as android.R.id.home and is handled by onUserWantsToLeave, the same as the back key.
     */
    public final boolean mShowHomeAsUp = true;
    public ViewFlipper mButtonBar_leftViewFlipper;
    public ViewFlipper mButtonBar_rightViewFlipper;
    public boolean mExamSession;
    /**
     * Class of the adapter's cached fragment at the current page, recomputed by
     * updateCurrentScreenType and null when nothing is cached yet. Menu, help and auto-voiceover
     * decisions compare it with isAssignableFrom, so callers refresh it first.
     */
    public Class<? extends Fragment> mCurrentSwipableScreen = null;
    /**
     * Raw pager position that onStart jumps to on the first load of a VIEW session. It comes from
     * the "question_selected" extra or from a cached book position, and stays 0 otherwise.
     */
    public int mQuestionSelectedToShowFirst;
    /**
     * True only when the activity starts without saved state. onStart clears it after the first
     * VIEW jump, so later restarts keep the current page.
     */
    public boolean mFirstSessionLoad;
    public QuestionAdapter mAdapter;
    /**
     * Set once the remaining time reaches five minutes. It is saved as "timer_red" and reapplied
     * whenever a new timer view appears after restore or menu re-inflation.
     */
    public boolean mTimerRed = false;
    /**
     * Copied from the strategy type's mUserMarkSingleQuestion. When true, the mark button and a
     * left swipe mark the current practice question, and the right button flips between NEXT and
     * MARK.
     */
    public boolean mEnableUserMarking = false;
    public QuestionSelectionStrategy mStrategy;
    public FragmentManager mFragMgr = null;
    public Bundle mSavedState;
    public ProgressBar mProgressBar;
    public ProgressBar mProgressBar_indeterminate;
    public boolean mDestroyed = false;
    /**
     * Recreated in every onStart and null before the first one, which is why the page listener
     * checks it before resetting.
     */
    public QuestionVoiceoverPlayer<TheoryQuestion, boolean[]> questionVoiceoverPlayer = null;
    /**
     * Results of the last setCanSwipeRight and setCanSwipeLeft calls. The prev and next buttons
     * read them before moving the pager, and onMarkingFinished feeds them back in to refresh the
     * bar.
     */
    public boolean canSwipeRight;
    public boolean canSwipeLeft;
    public TextView mTimerView;
    public View mButtonBar_right;
    public View mButtonBar_mark;
    public Poppy poppy = null;
    /**
     * Reset to false in onCreate and onStart. While it is true, playAutoVoiceoverIfEnabled does
     * nothing.
     */
    public AtomicBoolean isStoringStateAndUiUnavailable = new AtomicBoolean(false);
    public ControllableViewPager mPager;
    public Countdown mCountdown;
    /**
     * One-shot action set by deferVoiceoverUntilDismissed. playDeferredVoiceover runs it when a
     * hint or first-run dialog is dismissed, then clears it. A later deferral replaces an earlier
     * pending one.
     */
    public Runnable deferVoiceoverAction = null;
    public View mButtonBar_left;
    /**
     * True while a question fragment is the selected page. Its starting value comes from
     * computeInitTestScreen. It controls the voiceover item, the progress bar, and back handling
     * in VIEW_QUESTION_SEARCH.
     */
    public boolean mTestScreenDisplayed;
    // whether test is running
    public boolean mTestStarted = false;
    /**
     * QuestionManager position of the question the user left when toggling to the review screen,
     * or -1 for none. toggleReviewFragment returns to it, and the back-to-questions button and
     * onUserWantsToLeave test it against -1.
     */
    public int mLastQuestionPosition = -1;
    public TextView mTv_quickQuNav;
    public SeekBar seekbar_quickQuNavigation;
    public QuestionManager questionManager;
    /**
     * Stores the last pager position of a question book, keyed by the first category name, in the
     * app's shared preferences so it outlives this activity.
     */
    public BookPositionPersister bookPositionPersister;
    public boolean mFlagged = false;
    /**
     * Given to the adapter's own page-change listener as its external listener in onStart, so the
     * pager itself only holds the adapter's listener.
     */
    public ViewPager.OnPageChangeListener mOnPageChangeListener = new QuestionOnPageChangeListener();
    /**
     * Created during construction, so it posts to the activity's main-thread looper. Navigation
     * and the stopwatch loop are queued through it.
     */
    public Handler mHandler = new Handler();
    /**
     * Reposts itself every 500 ms while the countdown runs. Only EXAM_SIMULATION sessions start
     * and stop it.
     */
    public Runnable mStopwatchTask = new UpdateStopwatchTask();

    /**
     * IMPORTANT: you must propagate this to the parent class
     */
    @Override
    public void onCreate(Bundle osSavedInstanceState) {
        super.onCreate(osSavedInstanceState);
        setContentView(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.layout.activity_question);
        // Book positions live in the shared preferences so onPause can store them when finishing
        // and a later onCreate can read them.
        bookPositionPersister = new BookPositionPersister(
                PreferenceUtils.getSharedPreference(getApplicationContext()));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(mShowHomeAsUp);
        }
        isStoringStateAndUiUnavailable.set(false);
        // Extras decide the selection type. When there are none, no branch below runs and
        // computeInitTestScreen is not called.
        Bundle extras = getIntent().getExtras();

        // The candidate mask is applied before the type is known, so every selection type is
        // filtered by it.
        QuestionSelectionStrategy qss = new QuestionSelectionStrategy();
        qss.setMask(CandidatePreferencesImpl.getCandidateMask(this));
        // Bridge restores through its own store when enabled. Otherwise restoreState stores the
        // bundle, which may be null on a fresh launch, in mSavedState for the reads below.
        if (App.isBridgeSavedStateEnabled() && osSavedInstanceState != null) {
            Bridge.restoreInstanceState(this, osSavedInstanceState);
        } else {
            restoreState(osSavedInstanceState);
        }

        // Read here so the button listeners and onUserWantsToLeave see the remembered question
        // before onRestoreInstanceState reads it again.
        if (mSavedState != null) {
            mLastQuestionPosition = mSavedState.getInt("last_question_position", -1);
        }

        // Each selection_type string maps to one QuestionSelectionType, and any other string
        // throws UnsupportedOperationException. A new launcher value therefore needs a branch here
        // and one in computeInitTestScreen.
        if (extras != null) {
            final String type = extras.getString("selection_type");
            // Category practice: the "flagged" extra narrows the set to the FLAGGED subtype, and a
            // missing categories array is passed on as null.
            if (type.equals("practice_questions_by_category")) {
                qss.setType(QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTIONS);
                boolean showFlagged = extras.getBoolean("flagged");
                if (showFlagged) {
                    qss.mSubtype = QuestionSelectionStrategy.QuestionSelectionSubtype.FLAGGED;
                }
                String[] categories = extras.getStringArray("categories");
                if (categories != null) {
                    qss.setCategories(categories);
                } else {
                    qss.setCategories(null);
                }
                // A count of 0, or a missing count, leaves the strategy's own default size. For
                // example, the quickTest intent's 20 becomes the size.
                int size = extras.getInt("question_count", 0);
                if (size > 0) {
                    qss.setSize(size);
                }
            } else if (type.equals("practice_problem_questions")) {
                qss.setType(QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_PROBLEM_QUESTIONS);
                // getInt without a default returns 0 when the key is absent, so the size is only
                // set for a positive count.
                int size = extras.getInt("question_count");
                if (size > 0) {
                    qss.setSize(size);
                }
            } else if (type.equals("practice_exam")) {
                qss.setType(QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION);
            } else if (type.equals("practice_question_search") || type.equals("question_search_view") || type.equals(
                    "question_book_view") || type.equals("view_problem_questions")) {
                // For id-based types the size is always the number of ids; a two-id array gives
                // size 2. Any "question_count" extra is not read on this path.
                String[] qIds = extras.getStringArray("question_ids");
                if (qIds != null) {
                    qss.mQuestionIds = qIds;
                    qss.setSize(qIds.length);
                }
                if (type.equals("practice_question_search")) {
                    qss.setType(QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTION_SEARCH);
                } else if (type.equals("question_book_view")) {
                    String[] categories = extras.getStringArray("categories");
                    // A book view with no categories, or whose first category is "All", covers the
                    // whole book: explicit ids are kept if given, otherwise the categories are
                    // cleared. Any other category list restricts the book.
                    if ((categories == null || categories.length <= 0 || categories[0].equals("All"))) {
                        if (qIds != null) {
                            qss.mQuestionIds = qIds;
                        } else {
                            qss.setCategories(null);
                        }
                    } else {
                        qss.setCategories(categories);
                    }
                    qss.setType(QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK);
                } else {
                    if (type.equals("question_search_view")) {
                        qss.setType(QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH);
                    } else {
                        qss.setType(QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS);
                    }
                }
                // An explicit "question_selected" wins. Otherwise, when the save-book-page
                // preference is on, the position cached under the first category is used. Only
                // positive values are taken, so a cached 0 keeps the default start.
                if(extras.containsKey("question_selected")){
                    mQuestionSelectedToShowFirst = extras.getInt("question_selected");
                }else{
                    boolean haveCachedBookPosition = CITBPreferenceUtils.getSaveBookPage(getApplicationContext());
                    if(haveCachedBookPosition) {
                        String bookCategoryName = getBookCategoryName(qss);
                        int cachedPosition = bookPositionPersister.get(bookCategoryName);
                        if (cachedPosition > 0) {
                            mQuestionSelectedToShowFirst = cachedPosition;
                        }
                    }
                }
            } else if (type.equals("practice_questions_by_type")) {
                qss.setType(QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_BY_QUESTION_TYPE);
                // Question type codes arrive packed in one string extra and are split into the
                // array the strategy expects.
                List<String> types = GeneralUtils.convertStringToList(extras.getString("question_type"));
                qss.setQuestionTypeCodes(types.toArray(new String[types.size()]));
                int size = extras.getInt("question_count");
                if (size > 0) {
                    qss.setSize(size);
                }
            } else {
                throw new UnsupportedOperationException("Question selection strategy does not support " + type);
            }
            // Reached only for recognised types, since unknown ones threw above.
            // computeInitTestScreen then sets the starting value of mTestScreenDisplayed.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            computeInitTestScreen(qss);
        }
        mFragMgr = getSupportFragmentManager();
        mProgressBar = (ProgressBar) findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.questions_progress);
        mPager = findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.pager);
        mProgressBar_indeterminate = (ProgressBar) findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.progressBar_centered);

        // Wrap scrolling is enabled only when viewing search results.
        if (qss.getType() == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH) {
            mPager.setWrapScrolling(true);
        }

        // The QuestionManager is rebuilt from its saved bundle when one exists, so a recreated
        // activity continues the same session rather than selecting afresh.
        final Bundle questionManagerState = (mSavedState != null) ? mSavedState.getBundle("question_manager_state") : null;
        questionManager = new QuestionManager(getApplicationContext(),
                qss,
                questionManagerState, CandidatePreferencesImpl.getCandidateTestType(getApplicationContext()));
        mStrategy = qss;
        // Both flags are derived from the strategy, so any code that reads them must run after
        // mStrategy is assigned.
        mEnableUserMarking = mStrategy.getType().mUserMarkSingleQuestion;
        mExamSession = (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION);
        // Any saved state means this is a recreation, so onStart must not jump to the first-shown
        // question again.
        mFirstSessionLoad = true;
        if (mSavedState != null) {
            mFirstSessionLoad = false;
        }
        // A new Countdown is created on every onCreate. For a started timed session,
        // onRestoreInstanceState later sets its elapsed time from the saved bundle, so the
        // remaining time carries across recreation.
        mCountdown = new Countdown(2700000L);
        mButtonBar_left = findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_prev);
        mButtonBar_right = findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_next);
        // The prev button moves only when setCanSwipeLeft last allowed it, mirroring the pager's
        // own swipe restriction.
        mButtonBar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSwipeLeft) {
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1);
                }
            }
        });
        // The next button follows the same rule, using the last setCanSwipeRight result.
        mButtonBar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canSwipeRight) {
                    int pos = mPager.getCurrentItem();
                    int targetPos = pos + 1;
                    mPager.setCurrentItem(targetPos);
                }
            }

        });

        View button_back = findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_back_to_questions);
        View button_review = findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_review);
        View button_report = findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_report);

        // With a remembered question, this leaves the review screen through toggleReviewFragment.
        // Otherwise it steps back one page.
        button_back.setOnClickListener(v -> {
            if (mLastQuestionPosition > -1) {
                toggleReviewFragment();
            } else {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });
        // Shared by the review and report buttons. It flips the report container between report
        // and review list, then refreshes the print button, which is shown only on the report
        // screen.
        View.OnClickListener toggleReportListener = v -> {
            Fragment fragment = updateCurrentScreenType();
            if (fragment instanceof ReportContainerFragment) {
                ((ReportContainerFragment) fragment).toggleReportOrReviewList();
                updatePrintButton();
            }
        };
        button_review.setOnClickListener(toggleReportListener);
        button_report.setOnClickListener(toggleReportListener);
        mButtonBar_leftViewFlipper = (ViewFlipper) findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_left_switcher);
        mButtonBar_rightViewFlipper = (ViewFlipper) findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_right_switcher);
        mButtonBar_mark = findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_bar_mark);
        // With user marking on, this marks the current PracticeNormalQuestionFragment. Otherwise
        // it asks for confirmation to mark everything, but only on the exam in-test review screen.
        mButtonBar_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnableUserMarking) {
                    Fragment question = mAdapter.getCachedFragment(mPager.getCurrentItem(), true);
                    if (question instanceof PracticeNormalQuestionFragment) {
                        ((QuestionFragment) question).computeQuestion(true);
                    }
                } else {
                    final Fragment fragment = updateCurrentScreenType();
                    if (fragment instanceof ExamInTestReviewFragment) {
                        onRequestMarkAll();
                    }
                }
            }
        });

        // The gesture detector is built in a posted runnable, after onCreate returns. A left fling
        // on a practice normal question marks it, and the interceptor returns the detector's
        // result for each touch event.
        if (mEnableUserMarking) {
            mPager.post(new Runnable() {
                @Override
                public void run() {
                    final GestureDetector gdt = new GestureDetector(mPager.getContext(),
                            new QuestionSwipeOnGestureListener(mEnableUserMarking,
                                    mPager) {
                                @Override
                                public void onSwipeLeft() {
                                    Fragment question = mAdapter.getCachedFragment(mPager.getCurrentItem(), true);
                                    if (question instanceof PracticeNormalQuestionFragment) {
                                        ((QuestionFragment) question).computeQuestion(true);
                                    }
                                }
                            });
                    mPager.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return gdt.onTouchEvent(event);
                        }
                    });
                }
            });

        }
    }

    /**
     * The print button appears only on KitKat (API 19) or later, in an exam session whose marking
     * is complete, while the practice report container is current. It reads mCurrentSwipableScreen
     * as it stands, so callers refresh it first.
     */
    public void updatePrintButton() {
        final Button printButton = (Button) findViewById(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.button_print);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && mExamSession
                && mAdapter.mMarkingCompleted
                && mCurrentSwipableScreen == PracticeReportContainerFragment.class) {
            printButton.setOnClickListener(view -> printResults());
            printButton.setVisibility(View.VISIBLE);
        } else {
            printButton.setVisibility(View.GONE);
        }
    }

    /**
     * Printing can exhaust memory. OutOfMemoryError is logged and reported with a toast so the
     * session survives; other failures are not caught here.
     */
    public void printResults() {
        try {
            new ResultsPrinter().printResults(this);
        } catch (OutOfMemoryError e) {
            Timber.w(e, "Could not print results");
            Toast errorToast = Toast.makeText(this,
                    "Couldn't print results. Close other apps and try again.",
                    Toast.LENGTH_LONG);
            errorToast.show();
        }
    }

    /**
     * Sets whether the session opens on a question screen. EXAM_SIMULATION starts false, every
     * other supported type starts true, and any other type throws. It runs only when the launching
     * Intent carries extras.
     */
    public void computeInitTestScreen(QuestionSelectionStrategy qss) {
        final QuestionSelectionStrategy.QuestionSelectionType type = qss.mType;
        if (type == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTIONS) {
            mTestScreenDisplayed = true;
        } else if (type == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            mTestScreenDisplayed = false;
        } else if (type == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTION_SEARCH) {
            mTestScreenDisplayed = true;
        } else if (type == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH) {
            mTestScreenDisplayed = true;
        } else if (type == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
            mTestScreenDisplayed = true;
        } else if (type == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_PROBLEM_QUESTIONS) {
            mTestScreenDisplayed = true;
        } else if (type == QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS) {
            mTestScreenDisplayed = true;
        } else if (type == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_BY_QUESTION_TYPE) {
            mTestScreenDisplayed = true;
        } else {
            throw new UnsupportedOperationException("Strategy " + qss + " is unsupported");
        }
    }

    /**
     * Saves transient states (such as the current question position) that must survive config changes
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Exactly one of Bridge or saveState writes the state, matching the branch taken on
        // restore. The size dump only logs the bundle's parcel sizes.
        super.onSaveInstanceState(outState);
        if (App.isBridgeSavedStateEnabled()) {
            Bridge.saveInstanceState(this, outState);
        } else {
            saveState(outState);
        }
        ParcelUtils.dumpParcelSizesRecursively("QuestionActivity to OS Bundle", outState);
    }

    /**
     * Retrieve the previous transient state
     */
    @Override
    public void onRestoreInstanceState(Bundle osSavedInstanceState) {
        // Android calls this after onStart, so mAdapter, which onStart creates, already exists
        // when the saved manager state is pushed into it.
        super.onRestoreInstanceState(osSavedInstanceState);
        if (App.isBridgeSavedStateEnabled()) {
            Bridge.restoreInstanceState(this, osSavedInstanceState);
        } else {
            restoreState(osSavedInstanceState);
        }
        if (mSavedState != null) {
            Timber.d("onRestoreInstanceState: restoring QMgr state");
            // The adapter reloads the QuestionManager state so answers and marking match the
            // bundle, not a fresh selection.
            mAdapter.restoreQuestionManagerState(mSavedState.getBundle("question_manager_state"));
            mTimerRed = mSavedState.getBoolean("timer_red");
            if (mTimerRed) {
                if (mTimerView != null) {
                    mTimerView.setTextColor(Color.RED);
                }
            }
            mLastQuestionPosition = mSavedState.getInt("last_question_position", -1);
            mTestStarted = mSavedState.getBoolean("test_started");
            // Despite its name, the key holds the ordinal of whichever SequenceMode was active.
            // Mapping it back through values() ties saved bundles to the enum's declaration order.
            final int seqModeIndex = mSavedState.getInt("show_subset_unseen");
            mAdapter.switchToSequence(QuestionManager.SequenceMode.values()[seqModeIndex]);
            if (mStrategy != null && mStrategy.mType.mTimed && mCountdown != null) {
                // The restored elapsed time is applied only when the test had started before the
                // state was saved.
                if (mTestStarted && mSavedState.containsKey("stopwatch_duration")) {
                    long stopwatch_duration = mSavedState.getLong("stopwatch_duration");
                    mCountdown.setElapsedTimeMilli(stopwatch_duration);
                }
            }
            // The page jump is posted, so notifyDataSetChanged below runs first and the pager sees
            // the restored sequence. GotoScreenTask clamps the position if that sequence is now
            // shorter.
            int last_page = mSavedState.getInt("position", 0);
            Timber.d("Restore last page %d", last_page);
            mPager.post(new GotoScreenTask(mPager, last_page));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // Drops Bridge's stored copy of this activity's state so it does not accumulate.
        if (App.isBridgeSavedStateEnabled()) {
            Bridge.clear(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStoringStateAndUiUnavailable.set(false);
        // The adapter is created once per activity instance; later onStart calls reuse it. The
        // observer keeps the progress bar maximum in step whenever the adapter's data changes, for
        // example on a subset switch.
        if (mPager.getAdapter() == null) {
            mAdapter = new QuestionAdapter(mFragMgr, this, mStrategy, this, this.questionManager);
            mAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    updateProgressBarMax();
                }

                @Override
                public void onInvalidated() {
                    super.onInvalidated();
                }

            });
            // The maximum is set before setAdapter so the first page-selected progress update
            // already has a correct range.
            updateProgressBarMax();
            mPager.setAdapter(mAdapter);

            // The quick-navigation seekbar exists only for question-book sessions. A ViewStub
            // removes itself once inflated, so when the stub is gone the views are looked up
            // directly.
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
                View quickNavContainer = null;
                ViewStub stub = (ViewStub) findViewById(R.id.stub_quick_question_navigation);
                if (stub != null) {
                    quickNavContainer = stub.inflate();
                    mTv_quickQuNav = (TextView) quickNavContainer.findViewById(R.id.text_quick_question_navigation);
                    seekbar_quickQuNavigation = (SeekBar) quickNavContainer.findViewById(R.id.seekbar_quick_question_navigation);
                } else {
                    mTv_quickQuNav = (TextView) findViewById(R.id.text_quick_question_navigation);
                    seekbar_quickQuNavigation = (SeekBar) findViewById(R.id.seekbar_quick_question_navigation);
                }
                // With max set to count minus 1, seekbar progress equals the raw pager position;
                // 30 pages give 0 to 29.
                seekbar_quickQuNavigation.setMax(mAdapter.getCount() - 1);
                seekbar_quickQuNavigation.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                                updateQuickQuestionNagivationText(seekBar, i);

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // The pager jumps only when the thumb is released, without
                                // animation. While dragging, only the position text changes.
                                mPager.setCurrentItem(seekBar.getProgress(), false);
                            }
                        }
                );

                updateQuickQuestionNagivationText(seekbar_quickQuNavigation, seekbar_quickQuNavigation.getProgress());
            }
        }
        // Re-wired on every start so the pager and adapter listeners stay linked after a restart.
        final QuestionAdapter.ControllableOnPageChangeListener adapterOnPageChangeListener = mAdapter.getOnPageChangeListener();
        adapterOnPageChangeListener.setExternalPageChangeListener(mOnPageChangeListener);
        mPager.setOnPageChangeListener(adapterOnPageChangeListener);
        if (mStrategy != null) {
            // View sessions mark every question asynchronously on each start. Only the first load
            // jumps to mQuestionSelectedToShowFirst.
            if (mStrategy.mType.mSessionType == QuestionSelectionStrategy.SessionType.VIEW) {
                mAdapter.markAllViewAsync();
                if (mFirstSessionLoad) {
                    mPager.post(new GotoScreenTask(mPager, mQuestionSelectedToShowFirst));
                }
                mFirstSessionLoad = false;
            }
        }

        // Both players are rebuilt on each start with callbacks that find the current fragment and
        // highlight whatever is being spoken.
        questionVoiceoverPlayer = new CitbQuestionVoiceoverPlayer(this,
                new VoiceoverPlaybackListener<Integer>() {
                    @Override
                    public void onVoiceoverPlayStart(Integer code) {
                        final Fragment fragment = updateCurrentScreenType();
                        if (fragment instanceof NormalQuestionFragment) {
                            final NormalQuestionFragment frag = ((NormalQuestionFragment) fragment);
                            // Play question voiceover if has the correct flag
                            if (BitmaskUtils.hasCode(code, 2048)) {
                                frag.onVoiceoverQuestionPlayback(true);
                            } else {
                                int answerIndex = -1;
                                // Otherwise the first flag found, in the order 1, 2, 4, 8, 16,
                                // 8192, selects answer index 0 to 5. That index is then looked up
                                // in the question's answer ordering. For example, with ordering
                                // [2, 0, 1, 3], answer index 0 is shown at position 1.
                                if (BitmaskUtils.hasCode(code, 1)) {
                                    answerIndex = 0;
                                } else if (BitmaskUtils.hasCode(code, 2)) {
                                    answerIndex = 1;
                                } else if (BitmaskUtils.hasCode(code, 4)) {
                                    answerIndex = 2;
                                } else if (BitmaskUtils.hasCode(code, 8)) {
                                    answerIndex = 3;
                                } else if (BitmaskUtils.hasCode(code, 16)) {
                                    answerIndex = 4;
                                } else if (BitmaskUtils.hasCode(code, 8192)) {
                                    answerIndex = 5;
                                }
                                if (answerIndex >= 0) {
                                    // Map the answer index to its displayed position
                                    final int answerPosition = frag.getQuestion().getAnswerOrdering().indexOf(answerIndex);
                                    frag.onVoiceoverAnswerPlayback(answerPosition, true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onVoiceoverPlayReset() {
                        // A reset clears the highlight only if the current page is a normal
                        // question; other pages ignore it.
                        final Fragment fragment = updateCurrentScreenType();
                        if (fragment instanceof NormalQuestionFragment) {
                            ((NormalQuestionFragment) fragment).onVoiceoverReset();
                        }
                    }
                });

        // Bullet playback highlights the spoken bullet only when the current page is a
        // BulletPointFragment.
        bulletsVoiceoverPlayer = new BulletPointVoiceoverPlayer(this,
                new VoiceoverPlaybackListener<Bullet>() {
                    @Override
                    public void onVoiceoverPlayStart(Bullet bullet) {
                        final Fragment fragment = updateCurrentScreenType();
                        if (fragment instanceof BulletPointFragment) {
                            final BulletPointFragment frag = (BulletPointFragment) fragment;
                            frag.onVoiceoverBulletPlayback(bullet);
                        }
                    }

                    @Override
                    public void onVoiceoverPlayReset() {
                        final Fragment fragment = updateCurrentScreenType();
                        if (fragment instanceof BulletPointFragment) {
                            ((BulletPointFragment) fragment).onVoiceoverBulletReset();
                        }
                    }
                });
        // Each player gets the start, pause and stop callbacks that match this activity's
        // lifecycle.
        questionVoiceoverPlayer.onActivityStart();
        bulletsVoiceoverPlayer.onActivityStart();
    }

    /**
     * Shows a 1-based position over the total, so progress 0 with max 9 reads "1/10".
     */
    public void updateQuickQuestionNagivationText(SeekBar seekBar, int
            i) {
        mTv_quickQuNav.setText(String.format("%d/%d", (i + 1), (seekBar.getMax() + 1)));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer stops on every pause and restarts in onResume once the test has started, so
        // time in the background is not counted.
        questionVoiceoverPlayer.onActivityPause();
        bulletsVoiceoverPlayer.onActivityPause();
        stopTimer();
        // The book position is saved only when the activity is finishing, not on a configuration
        // change. Being on the last page stores 0; with 50 pages, leaving on page 49 makes the
        // next visit start at the beginning.
        if (isFinishing()) {
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
                final String name = getBookCategoryName(mStrategy);
                int current = mPager.getCurrentItem();
                if (current >= mAdapter.getCount() -1 ){
                    // reset if at the end
                    current = 0;
                }
                bookPositionPersister.put(name,current );
            }
        }
    }

    /**
     * Returns the first category, or null when the strategy has none. The result is the key for
     * the book position.
     */
    public final String getBookCategoryName(QuestionSelectionStrategy qss) {
        String name = null;
        final String[] categories = qss.categories;
        if(categories !=null && categories.length >0 ) {
            name = categories[0];
        }
        return name;
    }

    /**
     * Only a started, timed session has a running countdown. The stopwatch callbacks exist only
     * for EXAM_SIMULATION, so only that type removes them.
     */
    public void stopTimer() {
        if (mStrategy != null && mStrategy.mType.mTimed) {
            if (mCountdown != null && mTestStarted) {
                mCountdown.stop();
                if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
                    mHandler.removeCallbacks(mStopwatchTask);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // startTimer itself refuses to run once every question is marked, so a finished exam stays
        // stopped.
        if (mTestStarted) {
            startTimer();
        }
    }

    /**
     * After fragments resume, onPageSelected is re-sent for the current page. This refreshes the
     * screen type, menu, timer and voiceover after returning or after recreation. It is posted so
     * the pager has settled on its item first.
     */
    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        mPager.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.getOnPageChangeListener().onPageSelected(mPager.getCurrentItem());
            }
        });
    }

    /**
     * Removing pending callbacks before posting keeps a single stopwatch loop. A second loop would
     * double the update rate, and both would repost indefinitely.
     */
    public void startTimer() {
        if (mStrategy != null && mStrategy.mType.mTimed) {
            if (mCountdown != null && !questionManager.isAllQuestionsMarked()) {
                mCountdown.start();
                if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
                    mHandler.removeCallbacks(mStopwatchTask);
                    mHandler.post(mStopwatchTask);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The hint popup is dismissed on stop so it does not outlive the visible window.
        if (poppy != null) {
            poppy.dismiss();
        }
        questionVoiceoverPlayer.onActivityStop();
        bulletsVoiceoverPlayer.onActivityStop();
    }


    @Override
    public void onBackPressed() {
        // The system back step is not taken here. It happens only from the positive button of the
        // leaving dialog.
        onUserWantsToLeave();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Restored dialog fragments lose their listeners on recreation, so they are re-attached as
        // each one attaches. Dismissing a first-run dialog releases any deferred voiceover.
        super.onAttachFragment(fragment);
        if (fragment instanceof MarkAllDialogFragment) {
            ((MarkAllDialogFragment) fragment).setListener(this);
        }
        if (fragment instanceof SimpleDialogFragment) {
            ((SimpleDialogFragment) fragment).setOnDismissListener(()->playDeferredVoiceover());
        }
    }

    /**
     * In an exam that is fully marked, this offers to finish the review. An unmarked exam with a
     * remembered question before the last page returns to that question. Otherwise it warns that
     * the session will be lost. Search viewing on a question screen goes back to the search page.
     * Practice sessions get one of the two dialogs, and other view sessions leave at once.
     */
    public final void onUserWantsToLeave(){
        if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            if (questionManager.isAllQuestionsMarked()) {
                showLeavingDialog(getString(R.string.finish_review),
                        getString(R.string.yes),
                        getString(R.string.no));
            } else {
                if (mLastQuestionPosition > -1
                        && mLastQuestionPosition < mAdapter.getCount() - 1) {
                    toggleReviewFragment();
                } else {
                    showLeavingDialog(getString(R.string.current_test_session_lost),
                            getString(R.string.leave),
                            getString(R.string.cont));
                }
            }
        } else {
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH) {
                if (mTestScreenDisplayed) {
                    goToReviewOrResults();
                    return;
                }
            }
            if (mStrategy.getType().mSessionType == QuestionSelectionStrategy.SessionType.PRACTICE) {
                if (!questionManager.isAllQuestionsMarked()) {
                    showLeavingDialog(getString(R.string.current_test_session_lost),
                            getString(R.string.leave),
                            getString(R.string.cont));
                } else {
                    showLeavingDialog(getString(R.string.finish_review),
                            getString(R.string.yes),
                            getString(R.string.no));
                }
            } else {
                onLeavingScreen();
            }
        }
    }

    /**
     * The positive button runs the superclass back handling and then onLeavingScreen, which
     * finishes the activity. The negative button only dismisses, leaving the session untouched.
     */
    public void showLeavingDialog(String message, String positiveButtonText, String negativeButtonText) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Leave Session?")
                .setMessage(message)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QuestionActivity.super.onBackPressed();
                        onLeavingScreen();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        DialogUtils.init(dialog).show();
    }

    /**
     * The rating screen is started before finish, so it opens on top as this activity closes.
     */
    public void onLeavingScreen() {
        boolean showRating = showRating();
        Timber.d(showRating ? "Show rating" : "Don't show rating");
        if (showRating) {
            startActivity(new Intent(this, RatingActivity.class));
            finish();
        } else {
            finish();
        }
    }

    /**
     * Shows the rating prompt every third session: the total must be positive, divisible by 3, and
     * different from the count it was last shown for. With 6 sessions and a last shown value of 3
     * it returns true; with a last shown value of 6 it returns false. Any exception while reading
     * the count yields false.
     */
    public final boolean showRating() {
        boolean show = false;
        if (!CITBPreferenceUtils.getNeverShowRating(this)) {
            try {
                long sessions = ((SessionsTable) questionManager.mDatasetDbHelper.
                        getDbReferencer().getSessionsTable()).getTotalSessions();
                if (sessions > 0
                        && (sessions % 3) == 0
                        && sessions != CITBPreferenceUtils.getLastSessionShownRating(this)) {
                    show = true;
                }
            } catch (Exception e) {

                Timber.e(e, "Couldn't check whether to show rating screen");
                return false;
            }
        }
        return show;
    }

    // Override this method to manage the reaction on item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = false;

        // After flagging, a one-time hint about the flag gesture is anchored on the question box.
        // The preference is set only when the box exists and the hint is shown. Voiceover is
        // deferred until the hint is dismissed.
        if (item.getItemId() == uk.co.citb.dalsanor.gt200.android.vy19.plus.R.id.menu_flag || item.getItemId() == R.id.menu_unflag) {
            if (item.getItemId() == R.id.menu_flag) {
                setFlagged(true);
            } else if (item.getItemId() == R.id.menu_unflag) {
                setFlagged(false);
            }
            if (!CITBPreferenceUtils.getGestureFirstFlag(this)) {

                final View box = getCurrentQuestionBox();
                if (box != null) {
                    poppy = new Poppy.Builder(this)
                            .withTitle(R.string.title_did_you_know)
                            .withMessage(R.string.desc_gesture_first_flag)
                            .withIcons(R.drawable.ic_longtap_centre,
                                    R.drawable.ic_longtap_white_ring,
                                    R.drawable.ic_longtap_outer)
                            .withLayout(R.layout.dialog_shortcut)
                            .withNegativeButton(R.string.close_button, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .onView(box)
                            .withRoot(mPager)
                            .setOnDismissListener(new Poppy.OnDismissListener() {
                                @Override
                                public void onDismiss(Poppy poppy) {
                                    playDeferredVoiceover();
                                }
                            })
                            .show();
                    CITBPreferenceUtils.setGestureFirstFlag(this, true);
                    deferVoiceoverUntilDismissed();
                }
            }
            r = true;
        } else if (item.getItemId() == R.id.menu_voiceover) {
            // autoAudio is the toggled preference. On first use with a question box, a hint
            // appears and auto audio is forced on until its buttons set the final choice. Without
            // a box the preference simply toggles, and the first-use flag stays unset, so the hint
            // is tried again next time.
            boolean autoAudio = !CITBPreferenceUtils.getAutoAudio(this);
            if (!CITBPreferenceUtils.getGestureFirstAudio(this)) {

                final View box = getCurrentQuestionBox();
                if (box != null) {
                    poppy = new Poppy.Builder(this)
                            .withTitle(R.string.title_did_you_know)
                            .withMessage(R.string.desc_gesture_first_audio)
                            .withIcon(R.drawable.ic_doubletap)
                            .withLayout(R.layout.dialog_shortcut)
                            .withPositiveButton(R.string.auto_audio, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CITBPreferenceUtils.setAutoAudio(v.getContext(), true);
                                    supportInvalidateOptionsMenu();
                                }
                            })
                            .withNegativeButton(android.R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CITBPreferenceUtils.setAutoAudio(v.getContext(), false);
                                    supportInvalidateOptionsMenu();
                                }
                            })
                            .setOnDismissListener(new Poppy.OnDismissListener() {
                                @Override
                                public void onDismiss(Poppy poppy) {
                                }
                            })
                            .onView(box)
                            .withRoot(mPager)
                            .show();
                    CITBPreferenceUtils.setAutoAudio(this, true);
                    CITBPreferenceUtils.setGestureFirstAudio(this, true);
                } else {
                    CITBPreferenceUtils.setAutoAudio(this, autoAudio);
                    final String onOff = (autoAudio)  ? "on" : "off";
                    final String offOn = (!autoAudio) ? "on" : "off";
                    Toast toast = Toast.makeText(this, "Auto-audio is switched " + onOff + ".\nPress the audio icon to switch " + offOn + ".", Toast.LENGTH_LONG);
                    toast.show();

                }
            } else {
                CITBPreferenceUtils.setAutoAudio(this, autoAudio);
                final String onOff = (autoAudio)  ? "on" : "off";
                final String offOn = (!autoAudio) ? "on" : "off";
                Toast toast = Toast.makeText(this, "Auto-audio is switched " + onOff + ".\nPress the audio icon to switch " + offOn + ".", Toast.LENGTH_LONG);
                toast.show();
            }
            // The menu is rebuilt so the icon reflects the new setting. Playback then follows the
            // autoAudio value computed above: it plays bullets or the question, or resets both
            // players.
            supportInvalidateOptionsMenu();

            if (autoAudio) {
                final Fragment fragment = updateCurrentScreenType();
                if (fragment instanceof BulletPointFragment) {
                    playCurrentAllBulletPointVoiceover();
                } else {
                    playCurrentQuestionVoiceover();
                }
            } else {
                questionVoiceoverPlayer.onReset();
                bulletsVoiceoverPlayer.onReset();
            }
            r = true;
        } else if (item.getItemId() == R.id.menu_help) {
            showHelp();
            r = true;

        } else if (item.getItemId() == R.id.menu_review || item.getItemId() == R.id.menu_filter) {
            toggleReviewFragment();
        } else if (item.getItemId() == R.id.menu_jump_to_questions) {
            // Jumps straight to raw pager position 1. When already on the UI thread, runOnUiThread
            // runs the task immediately.
            runOnUiThread(new GotoScreenTask(mPager, 1));
            r = true;
        } else if (item.getItemId() == android.R.id.home) {
            onUserWantsToLeave();
            r = true;
        }
        if (!r) {
            r = super.onOptionsItemSelected(item);
        }
        return r;
    }

    /**
     * Runs the deferred action at most once and clears it, so repeated dismiss callbacks do
     * nothing.
     */
    public final void playDeferredVoiceover() {
        if (deferVoiceoverAction != null) {
            deferVoiceoverAction.run();
            deferVoiceoverAction = null;
        }
    }

    /**
     * Returns null when the current page has no question container; both hint paths check for that
     * before anchoring.
     */
    public View getCurrentQuestionBox() {
        final View page = getCurrentPageView();
        final View box = page.findViewById(R.id.question_container);
        return box;
    }

    /**
     * Falls back to the pager's first child when there is no cached fragment, or when the fragment
     * has no view yet.
     */
    public View getCurrentPageView() {
        final Fragment fragment = updateCurrentScreenType();

        View v;

        if (fragment != null) {
            v = fragment.getView();
        } else {
            // No cached fragment yet, fall back to the pager's first child.
            v = mPager.getChildAt(0);
        }
        if (v == null) {
            v = mPager.getChildAt(0);
        }
        return v;
    }

    /**
     * Plays every bullet of the category stored in the fragment's "category" argument.
     */
    public final void playCurrentAllBulletPointVoiceover() {
        final Fragment fragment = updateCurrentScreenType();
        if (fragment instanceof BulletPointFragment) {
            final BulletPointFragment frag = ((BulletPointFragment) fragment);
            final Category category = frag.getArguments().getParcelable("category");
            bulletsVoiceoverPlayer.playMultipleItems(category, null);
        }
    }

    public final void playCurrentQuestionVoiceover() {
        // Play question and answer voiceovers
        playQuestionVoiceover(6144);
    }

    /**
     * Help text depends on the strategy type and the current screen. Exam report help depends on
     * which inner fragment the report's child manager holds. HTML strings resolve inline images
     * through ResourcesImageGetter.
     */
    public void showHelp() {
        final Fragment fragment;

        fragment = updateCurrentScreenType(mPager.getCurrentItem());

        CharSequence helpText = null;
        int helpId = uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_practice_session;

        if ((mStrategy != null && mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_QUESTIONS)
                || mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.PRACTICE_BY_QUESTION_TYPE
                ) {
            if (QuestionFragment.class.isAssignableFrom(mCurrentSwipableScreen)) {
                helpText = null; // can show standard help from strings array
                helpId = uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_practice_session;
            } else if (PracticeReportContainerFragment.class.isAssignableFrom(mCurrentSwipableScreen)) {
                helpText = null; // can show standard help from strings array
                helpId = uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_test_results;
            }
        } else if (mStrategy != null
                && mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            if (ExamInTestReviewFragment.class.isAssignableFrom(mCurrentSwipableScreen)) {
                helpText = Html.fromHtml(getString(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_exam_in_test_review),
                        new ResourcesImageGetter(getResources()), null);


                helpId = R.string.help_exam_in_test_review;
            } else if (PracticeReportContainerFragment.class.isAssignableFrom(mCurrentSwipableScreen)) {
                final Fragment inner = fragment.getChildFragmentManager().findFragmentById(R.id.report_inner_fragment);
                if (inner instanceof BasicResultsFragment) {
                    // Summary Results help
                    helpText = getString(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_exam_report_basic, 46);
                } else if (inner instanceof PracticeReportOverviewFragment) {
                    // Detailed Results help
                    helpText = getString(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_exam_report, 46);
                } else {
                    // Post-Test review list help
                    helpText = Html.fromHtml(getString(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_exam_post_test_review),
                            new ResourcesImageGetter(getResources()), null);
                }
            } else {
                helpText = Html.fromHtml(getString(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_exam_session, 46),
                        new ResourcesImageGetter(getResources()), null);
                helpId = uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_exam_session;
            }
        } else if (mStrategy != null
                && mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
            helpId = uk.co.citb.dalsanor.gt200.android.vy19.plus.R.string.help_question_book_session;
        }

        // Resources.ID_NULL is 0. Any branch that leaves helpText null falls back to the plain
        // string for helpId.
        if (helpText == null && helpId != Resources.ID_NULL) {
            helpText = getString(helpId);
        }

        // The help event is logged before the dialog is shown.
        TelemetryHelperKt.logHelpEvent(this, "question_session");
        PagingHelpVideoFragment.newInTestInstance(helpText, mExamSession).show(getSupportFragmentManager(), "help");


    }

    /**
     * Each toggle switches the subset, rebuilds the menu so the filter item updates, and jumps to
     * the review or results page.
     */
    public void toggleShowUnseen() {
        toggleSubset(QuestionManager.SequenceMode.UNSEEN);
        supportInvalidateOptionsMenu();
        goToReviewOrResults();
    }

    public void toggleShowUnanswered() {
        toggleSubset(QuestionManager.SequenceMode.UNANSWERED);
        supportInvalidateOptionsMenu();
        goToReviewOrResults();
    }

    public void toggleShowFlagged() {
        toggleSubset(QuestionManager.SequenceMode.FLAGGED);
        supportInvalidateOptionsMenu();
        goToReviewOrResults();
    }

    /**
     * Switches to the given subset, or back to the full sequence if it is already shown.
     */
    public final void toggleSubset(QuestionManager.SequenceMode subset) {
        // FULL is rejected because leaving a subset is done by toggling the same subset again.
        // UNSEEN while UNSEEN gives FULL; UNSEEN while FLAGGED gives UNSEEN.
        if (subset == QuestionManager.SequenceMode.FULL) {
            throw new IllegalArgumentException("Trying to switch to the full sequence which isn't a subset.");
        }
        if (subset != mAdapter.getSequenceMode()) {
            mAdapter.switchToSequence(subset);
        } else {
            mAdapter.switchToSequence(QuestionManager.SequenceMode.FULL);
        }
    }

    /**
     * Goes to the review screen, or back to the last visited question when already on it.
     */
    public void toggleReviewFragment() {
        // On the review page this returns to the remembered question, converting its
        // QuestionManager position to a raw pager position; if that fails, it goes to the page
        // before review. It then forgets the question. From any other page it remembers the
        // current question, or -1 if that cannot be computed, and goes to review.
        int dest = mAdapter.getReviewOrResultsPosition();
        if (mPager.getCurrentItem() == dest) {
            try {
                dest = mAdapter.computeRawPositionFromQuestionManagerPosition(mLastQuestionPosition);
            } catch (Exception e) {
                Timber.w(e, "Showing review screen instead");
                dest--;
            }
            mHandler.post(new GotoScreenTask(mPager, dest));
            mLastQuestionPosition = -1;
        } else {
            try {
                mLastQuestionPosition = mAdapter.computeQuestionManagerPosition(mPager.getCurrentItem());
            } catch (Exception e) {
                mLastQuestionPosition = -1;
                Timber.w(e, "Couldn't save last question upon going to review.");
            }
            mHandler.post(new GotoScreenTask(mPager, dest));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Any of these items may be null, and showActionItem ignores nulls.
        MenuItem flagItem = menu.findItem(R.id.menu_flag);
        MenuItem unflagItem = menu.findItem(R.id.menu_unflag);
        MenuItem voiceoverItem = menu.findItem(R.id.menu_voiceover);
        MenuItem reviewItem = menu.findItem(R.id.menu_review);
        MenuItem filterItem = menu.findItem(R.id.menu_filter);
        MenuItem timerItem = menu.findItem(R.id.menu_timer);
        MenuItem jumpItem = menu.findItem(R.id.menu_jump_to_questions);
        updateCurrentScreenType();
        if (mStrategy != null && mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            // In exams the timer item appears only once the test has started, and the jump item is
            // hidden.
            showActionItem(timerItem, mTestStarted);
            if (jumpItem != null) {
                jumpItem.setVisible(false).setEnabled(false);
            }
        }
        final Fragment fragment = updateCurrentScreenType();
        // The voiceover item shows on question screens and bullet pages, with its icon reflecting
        // the auto-audio preference.
        if (!mTestScreenDisplayed && !(fragment instanceof BulletPointFragment)) {
            showActionItem(voiceoverItem, false);
        } else if (voiceoverItem != null) {
            voiceoverItem.setIcon(CITBPreferenceUtils.getAutoAudio(this) ? R.drawable.audio_fill : R.drawable.audio);
            showActionItem(voiceoverItem, true);
        }
        // Flag and unflag are mutually exclusive and appear only on normal question fragments when
        // flagging is enabled.
        if (mCurrentSwipableScreen != null && NormalQuestionFragment.class.isAssignableFrom(mCurrentSwipableScreen)
                && mStrategy != null && isFlaggingEnabled()) {
            if (mAdapter.isFlagged(mPager.getCurrentItem())) {
                showActionItem(flagItem, false);
                showActionItem(unflagItem, true);
            } else {
                showActionItem(flagItem, true);
                showActionItem(unflagItem, false);
            }
        } else {
            showActionItem(unflagItem, false);
            showActionItem(flagItem, false);
        }
        final QuestionSelectionStrategy.SessionType sessionType = mStrategy.mType.mSessionType;
        if (sessionType == QuestionSelectionStrategy.SessionType.EXAM
                || sessionType == QuestionSelectionStrategy.SessionType.PRACTICE) {
            // Because && binds tighter than ||, review or filter items appear on an exam normal
            // question fragment, or on any non-report screen once all questions are marked.
            if (mCurrentSwipableScreen != null
                    && (ExamNormalQuestionFragment.class.isAssignableFrom(mCurrentSwipableScreen)
                    || !ReportContainerFragment.class.isAssignableFrom(mCurrentSwipableScreen)
                    && questionManager.isAllQuestionsMarked())) {
                if (IN_TEST_EXAM_SEQUENCE_MODES.contains(mAdapter.getSequenceMode())) {
                    final int titleId;
                    final int iconId;
                    if (mAdapter.getSequenceMode() == QuestionManager.SequenceMode.UNSEEN) {
                        titleId = R.string.menu_unseen_on;
                        iconId = R.drawable.unseen_fill;
                    } else if (mAdapter.getSequenceMode() == QuestionManager.SequenceMode.UNANSWERED) {
                        titleId = R.string.menu_unanswered_on;
                        iconId = R.drawable.incomplete_fill;
                    } else {
                        titleId = R.string.menu_flagged_on;
                        iconId = R.drawable.flag_white_fill;
                    }
                    filterItem.setTitle(titleId);
                    final View actionView = filterItem.getActionView();
                    if (actionView != null) {
                        final ImageView icon = (ImageView) actionView.findViewById(R.id.action_current_filter_icon);
                        if (icon != null) {
                            icon.setImageResource(iconId);
                        }
                    }
                    showActionItem(filterItem, true);
                    showActionItem(reviewItem, false);
                } else {
                    showActionItem(filterItem, false);
                    showActionItem(reviewItem, true);
                }
            } else {
                showActionItem(reviewItem, false);
                showActionItem(filterItem, false);
            }
        } else {
            showActionItem(reviewItem, false);
            showActionItem(filterItem, false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Practice and view sessions always allow flagging. Exam simulation allows it only until every
     * question is marked. Any other combination returns false.
     */
    public final boolean isFlaggingEnabled() {
        final QuestionSelectionStrategy.QuestionSelectionType type = mStrategy.mType;
        final QuestionSelectionStrategy.SessionType sessionType = type.mSessionType;
        return sessionType == QuestionSelectionStrategy.SessionType.PRACTICE
                || sessionType == QuestionSelectionStrategy.SessionType.VIEW
                || (type == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION
                && !questionManager.isAllQuestionsMarked());
    }

    // Creates the drop up menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Re-inflating the menu creates a new timer action view, so the old view's text and red
        // colour are copied across. Otherwise the countdown would show blank until the next
        // stopwatch tick.
        getMenuInflater().inflate(uk.co.citb.dalsanor.gt200.android.vy19.plus.R.menu.activity_question, menu);
        MenuItem timer = menu.findItem(R.id.menu_timer);
        if (mStrategy != null && mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            final TextView old = this.mTimerView;
            this.mTimerView = (TextView) timer.getActionView();
            if (old != null) {
                this.mTimerView.setText(old.getText());
                if (mTimerRed) {
                    this.mTimerView.setTextColor(Color.RED);
                }
            }
            timer.setVisible(true).setEnabled(true);
            timer.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            MenuItem filterItem = menu.findItem(R.id.menu_filter);
            final View filterActionView = filterItem.getActionView();

            // In exams, tapping the filter action view goes to the review page.
            filterActionView.setOnClickListener(view -> goToReviewOrResults());

        } else {
            showActionItem(timer, false);
        }
        return true;
    }

    @Override
    public void setCanSwipeLeft(boolean canSwipeLeft) {
        int current = mPager.getCurrentItem();

        // The & operator evaluates all three terms. In an exam on the full sequence, page 1 gives
        // false whatever the caller passed, while page 2 keeps the caller's value.
        final boolean canGoLeft = canSwipeLeft
                & current > 0
                & !(mExamSession && !mAdapter.isShowingSubset() && current <= 1); // can't go back from reading or first question screen in exam


        canSwipeLeft = canGoLeft;
        this.canSwipeLeft = canSwipeLeft;
        final Fragment fragment = updateCurrentScreenType();
        if (mPager != null) {
            mPager.setCanGoLeft(canSwipeLeft);
        }
        // A report container that is not showing its overview gets the REPORT button,
        // BackToQuestionsScreen gets BACK_TO_QUESTIONS, and everything else gets PREVIOUS.
        final UpdateButtonBarLeftTask.ButtonMode leftMode;
        if (fragment instanceof ReportContainerFragment
                && !((ReportContainerFragment) fragment).isShowingOverview()) {
            leftMode = UpdateButtonBarLeftTask.ButtonMode.REPORT;
        } else if (fragment instanceof BackToQuestionsScreen) {
            leftMode = UpdateButtonBarLeftTask.ButtonMode.BACK_TO_QUESTIONS;
        } else {
            leftMode = UpdateButtonBarLeftTask.ButtonMode.PREVIOUS;
        }
        final boolean visible = shouldShowPreviousButton(fragment);
        // The bar update goes through runOnUiThread, so callers may be off the main thread.
        runOnUiThread(new UpdateButtonBarLeftTask(this, visible, canSwipeLeft, leftMode, 0));
    }

    @Override
    public void setCanSwipeRight(boolean canSwipeRight) {
        int current = mPager.getCurrentItem();
        boolean isLastPosition = current >= mAdapter.getCount() - 1;
        // On the last page, practice and exam sessions allow swiping right only from the report or
        // the in-test review. Other session types never allow it there.
        if (isLastPosition) {
            QuestionSelectionStrategy.SessionType strategyType = mStrategy.mType.mSessionType;
            if (strategyType != QuestionSelectionStrategy.SessionType.PRACTICE && strategyType != QuestionSelectionStrategy.SessionType.EXAM) {
                canSwipeRight = false;
            } else {
                // On the last page, only the report and in-test review screens allow swiping right.
                final Fragment fragment = updateCurrentScreenType();
                canSwipeRight = fragment instanceof ReportContainerFragment || fragment instanceof ExamInTestReviewFragment;
            }
        }
        this.canSwipeRight = canSwipeRight;
        if (mPager != null) {
            mPager.setCanGoRight(canSwipeRight);
        }
        final Fragment fragment = updateCurrentScreenType();
        final UpdateButtonBarRightTask.ButtonMode rightMode;
        final boolean visible = isQuestionScreen(fragment);
        final boolean showNext = (current > 0);
        final boolean isReviewFragment = fragment instanceof ExamInTestReviewFragment;
        boolean showNextButton = true;
        // On page 0 of an exam showing the full sequence, no next button is offered.
        if (mExamSession && !showNext && !mAdapter.isShowingSubset()) {
            // Exam session
            showNextButton = false;
        }
        // The right button is chosen in this order: report overview gives REVIEW; any other report
        // page or the search page hides it; an allowed swipe gives NEXT; a markable question or
        // the in-test review gives MARK or MARK_TEST; otherwise it is hidden. The flipper child is
        // set at once and again by the task.
        if (fragment instanceof ReportContainerFragment) {
            if (((ReportContainerFragment) fragment).isShowingOverview()) {
                // Is showing summary results screen
                showNextButton = true;
                rightMode = UpdateButtonBarRightTask.ButtonMode.REVIEW;
                mButtonBar_rightViewFlipper.setDisplayedChild(rightMode.viewChildIdx);
            } else {
                showNextButton = false;
                rightMode = null;
            }
        } else if (fragment instanceof QuestionSearchFragment) {
            showNextButton = false;
            rightMode = null;
        } else if (canSwipeRight && showNextButton && !isReviewFragment) {
            showNextButton = true;
            rightMode = UpdateButtonBarRightTask.ButtonMode.NEXT;
            mButtonBar_rightViewFlipper.setDisplayedChild(rightMode.viewChildIdx);
        } else if ((visible && mEnableUserMarking) || isReviewFragment) {
            showNextButton = true;
            rightMode = isReviewFragment ? UpdateButtonBarRightTask.ButtonMode.MARK_TEST : UpdateButtonBarRightTask.ButtonMode.MARK;
            mButtonBar_rightViewFlipper.setDisplayedChild(rightMode.viewChildIdx);
        } else {
            showNextButton = false;
            rightMode = null;
        }

        // The bar stays visible on any question screen even when no button mode applies.
        runOnUiThread(new UpdateButtonBarRightTask(this, (visible) | showNextButton, canSwipeRight, rightMode));
    }


    @Override
    public Bundle onGetQuestionSearchArguments() {
        // Returns the launching Intent's bundle extra, or null when the launcher did not supply
        // it.
        return getIntent().getBundleExtra("question_search_other_args");
    }

    @Override
    public void onAnswersSelectedChanged(boolean answersSelected) {
        if (mEnableUserMarking) {
            final Fragment fragment = updateCurrentScreenType();
            if (isQuestionScreen(fragment)) {
                // Child 1 is the mark button, the same index MARK uses. It is enabled only while
                // some answer is selected.
                mButtonBar_rightViewFlipper.setDisplayedChild(1);
                mButtonBar_mark.setEnabled(answersSelected);
            }

        }
    }

    @Override
    public void onMarked() {

        if (mEnableUserMarking) {
            final Fragment fragment = updateCurrentScreenType();
            if (isQuestionScreen(fragment)) {
                // Once marked, the flipper returns to child 0, the next button.
                mButtonBar_rightViewFlipper.setDisplayedChild(0);
            }
        }
    }

    @Override
    public TheoryQuestion getQuestion(int position) {
        // Indexes the QuestionManager's list directly and casts each entry to TheoryQuestion.
        return (TheoryQuestion) questionManager.getQuestionList().get(position);
    }


    /**
     * Moves the pager without animation. Requests past the end are clamped to the last page: with
     * 10 pages, a request for 12 goes to 9.
     */
    public static class GotoScreenTask implements Runnable {

        public final int requestedPosition;
        public final ViewPager pager;

        public GotoScreenTask(ViewPager pager, int position) {
            this.requestedPosition = position;
            this.pager = pager;
        }

        @Override
        public void run() {
            int count = this.pager.getAdapter().getCount();
            final int pos = (requestedPosition >= count) ? count - 1 : requestedPosition;
            this.pager.setCurrentItem(pos, false);
        }
    }

    /**
     * Runs on mHandler. It updates the countdown text, turns it red once, and on expiry stops the
     * countdown and shows a dialog. Both the OK button and a plain dismissal call finishExam; OK
     * clears the dismiss listener first so that tap calls it only once.
     */
    public class UpdateStopwatchTask implements Runnable {

        private UpdateStopwatchTask() {
        }

        @Override
        public void run() {
            if (mTimerView != null) {
                // Remaining milliseconds become whole seconds; 125400 becomes 125, displayed as
                // "02:05" by formatElapsedTime.
                long secondsLeft = mCountdown.getTimeRemaining() / 1000;
                if (!mTimerRed && secondsLeft <= 60 * 5) // Last 5 minutes
                {
                    mTimerView.setTextColor(Color.RED);
                    mTimerRed = true;

                }
                if (secondsLeft <= 0 && mCountdown.isRunning()) {
                    mCountdown.stop();

                    final AlertDialog expiredDialog = new AlertDialog.Builder(QuestionActivity.this)
                            .setTitle("Finish test")
                            .setMessage("Timer has expired. Click to continue to see result.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((AlertDialog) dialog).setOnDismissListener(null);
                                    finishExam();
                                }
                            }).create();
                    expiredDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishExam();
                        }
                    });
                    expiredDialog.show();
                }

                CharSequence time = DateUtils.formatElapsedTime(secondsLeft);
                mTimerView.setText(time);
            }

            // The loop reposts only while the countdown runs, so stopping it ends the loop after
            // one more pass.
            if (mCountdown.isRunning()) {
                mHandler.postDelayed(this, 500);
            }
        }
    }

    @Override
    public void onMarkAllDialog_confirm() {
        // Marking runs asynchronously while navigation happens at once. onMarkingFinished
        // navigates again when marking completes.
        mAdapter.markAllExamAsync();
        goToReviewOrResults();
    }

    /**
     * Navigate to the review list of exam session, or to test report if
     * the session is a practice questions one.
     */
    public void goToReviewOrResults() {
        // When already on the UI thread, runOnUiThread runs the jump immediately instead of
        // queueing it.
        final int dest = mAdapter.getReviewOrResultsPosition();
        runOnUiThread(new GotoScreenTask(mPager, dest));
    }

    @Override
    public void saveState(Bundle outState) {
        // These keys must match the ones read in onCreate and onRestoreInstanceState.
        // "show_subset_unseen" carries the ordinal of any sequence mode.
        outState.putInt("position", mPager.getCurrentItem());
        outState.putInt("last_question_position", mLastQuestionPosition);
        outState.putBoolean("test_started", mTestStarted);
        outState.putBoolean("timer_red", mTimerRed);
        outState.putInt("show_subset_unseen", mAdapter.getSequenceMode().ordinal());
        Timber.d("onSaveInstanceState: saving QMgr state");
        outState.putBundle("question_manager_state", mAdapter.saveQuestionManagerState());

        // Elapsed time is saved only for a started timed session. onRestoreInstanceState
        // applies it only under the same conditions.
        if (mStrategy != null && mStrategy.mType.mTimed) {
            if (mCountdown != null && mTestStarted) {
                outState.putLong("stopwatch_duration", mCountdown.getElapsedTimeMilli());
            }
        }
        ParcelUtils.dumpParcelSizesRecursively("QuestionActivity with Bridge", outState);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Only stores the bundle, which may be null. onCreate and onRestoreInstanceState apply its
        // values later.
        mSavedState = savedInstanceState;
    }

    public Bundle getSessionScore() {
        // Returns whatever score bundle the adapter holds at the time of the call.
        return mAdapter.mSessionScore;
    }

    public void finishExam() {
        // Only starts marking. Navigation to the results happens in onMarkingFinished.
        mAdapter.markAllExamAsync();
    }

    /*
  Play automatic voiceover if enabled by client
   */
    public final void playAutoVoiceoverIfEnabled() {
        // Needs a known screen type, auto audio switched on, and the UI available. Question
        // fragments play the question with its answers, and bullet pages play every bullet.
        if (mCurrentSwipableScreen != null && CITBPreferenceUtils.getAutoAudio(this) && !isStoringStateAndUiUnavailable.get()) {
            if (QuestionFragment.class.isAssignableFrom(mCurrentSwipableScreen)) {
                playCurrentQuestionVoiceover();
            } else if (BulletPointFragment.class.isAssignableFrom(mCurrentSwipableScreen)) {
                playCurrentAllBulletPointVoiceover();
            }
        }
    }

    public final void deferVoiceoverUntilDismissed() {
        // Current playback is paused now. When the action later runs, an idle player restarts auto
        // voiceover if enabled; otherwise play() is called on the player.
        if (questionVoiceoverPlayer.isPlaying()) {
            questionVoiceoverPlayer.pause();
        }
        deferVoiceoverAction = () -> {
            if (!questionVoiceoverPlayer.isPlaying()) {
                playAutoVoiceoverIfEnabled();
            } else {
                questionVoiceoverPlayer.play();
            }
        };
    }

    /**
     * Updates {@link #mCurrentSwipableScreen} from the cached fragment at the current
     * position and returns that fragment.
     */
    public Fragment updateCurrentScreenType() {
        return updateCurrentScreenType(mPager.getCurrentItem());
    }

    public Fragment updateCurrentScreenType(int position) {
        // Without an adapter there is nothing to inspect, so null is returned and
        // mCurrentSwipableScreen is left unchanged.
        if (mAdapter == null) {
            return null;
        }
        Fragment fragment = mAdapter.getCachedFragment(position, false);
        if (fragment != null) {
            mCurrentSwipableScreen = fragment.getClass();
        } else {
            // Cleared when the position has no cached fragment, so checks that require a non-null
            // screen type are skipped.
            mCurrentSwipableScreen = null;
        }
        return fragment;
    }

    /**
     * Updates progress bar maximum based on selection strategy and adapter.
     */
    public void updateProgressBarMax() {
        // For a subset, the maximum is the last position plus 1. Otherwise it reduces to the last
        // position minus the start offset: with 50 pages, last position 46 and offset 1, the
        // maximum is 45.
        int count = mAdapter.getCount();
        int max = mAdapter.getLastPosition(false);
        if (mAdapter.isShowingSubset()) {
            max += 1;
        } else {
            final int startOffset = QuestionAdapter.computeStartOffset(mStrategy.mType, mAdapter.isShowingSubset());
            max = count - startOffset - (count - max);
        }
        mProgressBar.setMax(max);
    }

    /**
     * Update progress bar position based on selection strategy and adapter.
     */
    public void updateProgressBar(int position) {
        final boolean showingSubset = mAdapter.isShowingSubset();
        final int startOffset = QuestionAdapter.computeStartOffset(mStrategy.mType, showingSubset);
        //noinspection UnnecessaryLocalVariable (for readability)
        final int progress = position + 1 - startOffset;
        mProgressBar.setProgress(progress);
    }

    /**
     * Plays just one bullet from the given category.
     */
    public void playBulletPointVoiceover(Bullet bullet, Category category) {
        bulletsVoiceoverPlayer.playSingleItemOnly(bullet, category, null);
    }

    @Override
    public void playQuestionVoiceover(int id) {
        // Store the current fragment's view state so the selected answers are up to date.
        int position = mAdapter.getCurrentQuestionPosition();
        final Fragment fragment = updateCurrentScreenType(mPager.getCurrentItem());
        if (fragment instanceof QuestionFragment) {
            // The fragment's view state is flushed into the QuestionManager first, so the
            // voiceover reads the answers selected right now.
            questionManager.updateQuestionViewState(((QuestionFragment) fragment).onSaveViewState(), position);
        }
        Bundle viewState = questionManager.getQuestionViewState(position);
        TheoryQuestion question = questionManager.getQuestion(position);
        boolean[] selectedAnswers = null;
        // With no stored view state, selectedAnswers stays null and the player receives null.
        if (viewState != null) {
            selectedAnswers = viewState.getBooleanArray("selected_answers");
        }
        // The multiple-voiceover branch is taken when id carries flag 4096; otherwise only the
        // single voiceover for id is played.
        if (BitmaskUtils.hasCode(id, 4096)) {
            questionVoiceoverPlayer.playQuestionMultipleVoiceover(question, selectedAnswers);
        } else {
            questionVoiceoverPlayer.playQuestionSingleVoiceoverOnly(id, question, selectedAnswers);
        }
    }

    public void setFlagged(boolean flagged) {
        // The adapter, the visible fragment and the menu are all updated so the flag and unflag
        // items swap.
        mAdapter.setFlagged(mPager.getCurrentItem(), flagged);
        final Fragment fragment = updateCurrentScreenType();
        if (fragment instanceof QuestionFragment) {
            ((QuestionFragment) fragment).setFlagged(flagged);
        }
        supportInvalidateOptionsMenu();

    }

    public boolean isFlagged() {
        return mAdapter.isFlagged(mPager.getCurrentItem());
    }

    public void showActionItem(MenuItem menuItem, boolean show) {
        if (menuItem != null) {
            // Hidden items are also moved out of the action bar, and shown items are pinned to it.
            menuItem.setVisible(show).setEnabled(show);
            int action = (show) ? MenuItem.SHOW_AS_ACTION_ALWAYS
                    : MenuItem.SHOW_AS_ACTION_NEVER;

            menuItem.setShowAsAction(action);
        }
    }

    /**
     * The left button shows on question screens, bullet pages and back-to-questions screens.
     */
    public static boolean shouldShowPreviousButton(Fragment fragment) {
        boolean visible = false;
        if (isQuestionScreen(fragment) ||
                fragment instanceof BulletPointFragment || fragment instanceof BackToQuestionsScreen) {
            visible = true;
        }
        return visible;
    }

    public static boolean isQuestionScreen(Fragment fragment) {
        return fragment instanceof QuestionFragment;
    }

    public void setTestScreenDisplayed(boolean testScreenDisplayed) {
        this.mTestScreenDisplayed = testScreenDisplayed;
        // The first question screen shown starts the test and the timer. Later calls only update
        // the flag and rebuild the menu.
        if (testScreenDisplayed && !mTestStarted) {
            mTestStarted = true;
            startTimer();
        }
        supportInvalidateOptionsMenu();
    }

    public long getTotalTime() {
        if (mStrategy != null && mStrategy.mType.mTimed && mCountdown != null) {
            // Stops the countdown as a side effect and returns whole seconds: 61999 ms gives 61.
            // Untimed sessions return 0.
            long duration = mCountdown.stopAndGetElapsedTime();
            return duration / 1000;
        }
        return 0L;
    }

    @Override
    public void onGoToQuestion(int questionPosition) {
        int rawPos = 0;
        // If conversion fails, the error is logged and the jump goes to raw position 0.
        try {
            rawPos = mAdapter.computeRawPositionFromQuestionManagerPosition
                    (questionPosition);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.getMessage());
        }
        mHandler.post(new GotoScreenTask(mPager, rawPos));
    }

    @Override
    public void onMarkingStarted() {
        mProgressBar_indeterminate.setVisibility(View.VISIBLE);
    }


    @Override
    public void onMarkingFinished() {
        // The spinner hides and the remembered question is dropped, because marking changes the
        // pages.
        mProgressBar_indeterminate.setVisibility(View.INVISIBLE);
        mLastQuestionPosition = -1;
        // For exams, the jump to review or results is queued first. The menu refresh is queued
        // after it, so it sees the new page, and it runs only once that fragment is cached.
        if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.EXAM_SIMULATION) {
            int pos = mAdapter.getReviewOrResultsPosition();
            mHandler.post(new GotoScreenTask(mPager, pos));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int pos = mAdapter.getReviewOrResultsPosition();
                    final Fragment frag = updateCurrentScreenType(pos);
                    if (frag != null) {
                        supportInvalidateOptionsMenu();
                    }
                }
            });
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // The stored swipe values are passed back in. setCanSwipeLeft only ANDs further
                // conditions, so a blocked left swipe stays blocked here.
                setCanSwipeLeft(canSwipeLeft);
                setCanSwipeRight(canSwipeRight);
                updatePrintButton();
            }
        });
    }

    public void onRequestMarkAll() {
        // The dialog's listener is attached in onAttachFragment, so confirmation reaches
        // onMarkAllDialog_confirm even after recreation.
        new MarkAllDialogFragment().show(getSupportFragmentManager(), "mark_all");
    }

    @Override
    public void onShowIncorrect(boolean showIncorrect) {
        // Switches between the incorrect-only sequence and the full one, then returns to review or
        // results.
        if (showIncorrect) {
            mAdapter.switchToSequence(QuestionManager.SequenceMode.INCORRECT);
        } else {
            mAdapter.switchToSequence(QuestionManager.SequenceMode.FULL);
        }
        goToReviewOrResults();
    }

    @Override
    public void onShowHelp() {
        showHelp();
    }

    /**
     * Holds the activity weakly, so a queued task does not keep a finished activity alive; it does
     * nothing once the activity is collected. A null mode keeps the current flipper child, and the
     * enabled state applies to whichever child is displayed.
     */
    public static class UpdateButtonBarRightTask implements Runnable {
        public final boolean visible;
        public final boolean enabled;
        public final ButtonMode buttonMode;
        public WeakReference<QuestionActivity> wr_act;

        public UpdateButtonBarRightTask(QuestionActivity questionScreen, boolean visible, boolean enabled, ButtonMode buttonMode) {
            this.visible = visible;
            this.enabled = enabled;
            this.wr_act = new WeakReference<QuestionActivity>(questionScreen);
            this.buttonMode = buttonMode;
        }

        @Override
        public void run() {
            QuestionActivity qs = wr_act.get();
            if (qs == null) {
                return;
            }
            if (this.buttonMode != null) {
                qs.mButtonBar_rightViewFlipper.setDisplayedChild(this.buttonMode.viewChildIdx);
            }
            qs.mButtonBar_rightViewFlipper.setVisibility(visible ? View.VISIBLE : View.GONE);
            View button = qs.mButtonBar_rightViewFlipper.getCurrentView();
            button.setEnabled(enabled);
            // A label of 0 keeps the layout's text, so only modes that supply a label rename the
            // button.
            if (this.buttonMode != null && this.buttonMode.label > 0) {
                TextView textView = (TextView) button;
                textView.setText(this.buttonMode.label);
            }
        }

        /**
         * viewChildIdx is the child index in the right flipper. MARK and MARK_TEST share child 1
         * and differ only in label.
         */
        public enum ButtonMode {
            NEXT(0, R.id.button_bar_next),
            MARK(1, R.id.button_bar_mark, R.string.mark),
            MARK_TEST(1, R.id.button_bar_mark, R.string.button_mark_text),
            REVIEW(2, R.id.button_bar_review);

            public final int label;
            public final int viewChildIdx;
            public final int buttonId;

            ButtonMode(int viewChildIdx, int buttonId) {
                this(viewChildIdx, buttonId, 0);
            }

            ButtonMode(int viewChildIdx, int buttonId, int label) {
                this.viewChildIdx = viewChildIdx;
                this.buttonId = buttonId;
                this.label = label;
            }
        }
    }

    /**
     * Like the right-bar task, but the mode must not be null. REPORT targets the report button;
     * every other mode enables or disables mButtonBar_left.
     */
    public static class UpdateButtonBarLeftTask implements Runnable {
        public final boolean visible;
        public final boolean enabled;
        public final ButtonMode buttonMode;
        public WeakReference<QuestionActivity> wr_act;
        public final int buttonText;

        public UpdateButtonBarLeftTask(QuestionActivity questionScreen, boolean visible, boolean enabled,
                                ButtonMode buttonMode, int buttonTextId) {
            this.visible = visible;
            this.enabled = enabled;
            this.buttonMode = buttonMode;
            buttonText = buttonTextId;
            this.wr_act = new WeakReference<QuestionActivity>(questionScreen);

        }

        @Override
        public void run() {
            QuestionActivity qs = wr_act.get();
            if (qs == null) {
                return;
            }

            TextView button;
            if (buttonMode == ButtonMode.REPORT) {
                button = qs.findViewById(R.id.button_bar_report);
            } else {
                button = (TextView) qs.mButtonBar_left;
            }

            // A text id of 0 keeps the current label; setCanSwipeLeft always passes 0.
            if (buttonText != 0) {
                button.setText(buttonText);
            }
            qs.mButtonBar_leftViewFlipper.setDisplayedChild(buttonMode.viewChildIdx);
            qs.mButtonBar_leftViewFlipper.setVisibility(visible ? View.VISIBLE : View.GONE);

            button.setEnabled(enabled);
        }

        /**
         * viewChildIdx selects the left flipper child for each mode.
         */
        public enum ButtonMode {
            PREVIOUS(0, R.id.button_bar_prev),
            BACK_TO_QUESTIONS(1, R.id.button_bar_back_to_questions),
            REPORT(2, R.id.button_bar_report);

            public final int viewChildIdx;
            public final int buttonId;

            ButtonMode(int viewChildIdx, int buttonId) {
                this.viewChildIdx = viewChildIdx;
                this.buttonId = buttonId;

            }
        }
    }

    /**
     * Called by the page listener when a practice report container is selected; it does nothing
     * here.
     */
    public void onDisplayedFeedbackFragment() {
    }

    /**
     * Factories for launch Intents whose extras match the branches in onCreate. A count of 0
     * leaves the default size. For the id-based "practice_question_search", the size comes from
     * the id array and the count extra is not read.
     */
    public static class Intents{
        public static Intent practiceDragAndDrop(Context context){
            // Targets QuestionActivity directly, while the other factories use the class from
            // VariantConfig.
            Intent intent = new Intent(context, QuestionActivity.class);
            intent.putExtra("question_count", 0);
            intent.putExtra("selection_type", "practice_questions_by_type");
            intent.putExtra("question_type", CitbQuestionType.DRAG_AND_DROP_TEXT.code);
            return intent;
        }
        public static Intent quickTest(Context context) {
            Intent intentQuestionScreen =
                    new Intent().setClass(
                            context,
                     VariantConfig.getQuestionActivityClass());
            // With no categories extra, the category branch passes null categories, giving a
            // 20-question practice over the candidate's mask.
            intentQuestionScreen.putExtra("selection_type", "practice_questions_by_category");
            intentQuestionScreen.putExtra("question_count", 20);
            return intentQuestionScreen;
        }

        public static Intent singleHotSpot(Context context) {
            Intent intentQuestionScreen =
                    new Intent().setClass(
                            context,
                            VariantConfig.getQuestionActivityClass());
            intentQuestionScreen.putExtra("selection_type", "practice_questions_by_type");
            intentQuestionScreen.putExtra("question_type", CitbQuestionType.HOT_SPOT.code);
            intentQuestionScreen.putExtra("question_count", 1);
            return intentQuestionScreen;
        }
        public static Intent singleDragAndDropImage(Context context) {
            Intent intentQuestionScreen =
                    new Intent().setClass(
                            context,
                            VariantConfig.getQuestionActivityClass());
            intentQuestionScreen.putExtra("selection_type", "practice_question_search");
            // Two ids give a session size of 2.
            intentQuestionScreen.putExtra("question_ids", new String[]{"E5CF146F-838D-46BD-950D-7A3D4058699B",
                    "37A529EA-CE94-40BF-8CCF-4A2298F4DA29"});
            intentQuestionScreen.putExtra("question_count", 2);
            return intentQuestionScreen;
        }

        public static Intent singleHotArea(Context context) {
            Intent intentQuestionScreen =
                    new Intent().setClass(
                            context,
                            VariantConfig.getQuestionActivityClass());
            intentQuestionScreen.putExtra("selection_type", "practice_question_search");
            intentQuestionScreen.putExtra("question_ids", new String[]{"1CDFF80E-C5FF-42CE-B3DA-51E5C9D0583A"});
            intentQuestionScreen.putExtra("question_count", 1);
            return intentQuestionScreen;
        }
        public static Intent practiceSingleMultipleChoiceMultiAnswer(Context context) {
            Intent intentQuestionScreen =
                    new Intent().setClass(
                            context,
                            VariantConfig.getQuestionActivityClass());
            intentQuestionScreen.putExtra("selection_type", "practice_question_search");
            intentQuestionScreen.putExtra("question_ids", new String[]{"3FB23A36-45E0-4ED0-9F05-F10DD4E785D6"});
            intentQuestionScreen.putExtra("question_count", 1);
            return intentQuestionScreen;
        }
    }


    public class QuestionOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        public int mCurrentItem = 0;

        private QuestionOnPageChangeListener() {
        }

        /**
         * Each selection resets both players so the previous page's audio stops.
         * IllegalStateException is logged so the rest of the update still runs.
         */
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            mCurrentItem = position;

            final Fragment fragment = updateCurrentScreenType(position);

            //clear any active voiceovers in this fragment
            try {
                if (questionVoiceoverPlayer != null) {
                    questionVoiceoverPlayer.onReset();
                }
            } catch (IllegalStateException e) {
                Timber.e(e);
            }

            try {
                if (bulletsVoiceoverPlayer != null) {
                    bulletsVoiceoverPlayer.onReset();
                }
            } catch (IllegalStateException e) {
                Timber.e(e);
            }

            // Question fragments mark the test screen as shown. Outside view sessions they also
            // show at most one first-run dialog for their type, and its preference is cleared so
            // it appears only once.
            if (fragment instanceof Swipable) {
                if (fragment instanceof QuestionFragment) {
                    setTestScreenDisplayed(true);
                    // First-run help dialogs for each question type
                    if (mStrategy.mType
                            != QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK
                            && mStrategy.mType
                            != QuestionSelectionStrategy.QuestionSelectionType.VIEW_PROBLEM_QUESTIONS
                            && mStrategy.mType
                            != QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH) {
                        if ((fragment instanceof ExamDragAndDropTextQuestionFragment
                                || fragment instanceof PracticeDragAndDropTextQuestionFragment)
                                && CITBPreferenceUtils.getDragAndDropTextFirstRun(QuestionActivity.this)) {
                            // showNow adds the dialog synchronously, so the check below finds it
                            // and defers voiceover until it is dismissed.
                            SimpleDialogFragment.newInstance(
                                    "\u201cDrag and drop\u201d questions",
                                    "Select an answer by long pressing until it changes colour, then drag it to a target. Play a voice-over by tapping an answer."
                            ).showNow(getSupportFragmentManager(), "first_run_question_type");
                            CITBPreferenceUtils.setDragAndDropTextFirstRun(QuestionActivity.this, false);
                        }
                        else if ((fragment instanceof ExamDragAndDropImageQuestionFragment
                                || fragment instanceof PracticeDragAndDropImageQuestionFragment)
                                && CITBPreferenceUtils.getDragAndDropImageFirstRun(QuestionActivity.this)) {
                            SimpleDialogFragment.newInstance(
                                    "Drag and drop image",
                                    "Select each image by long pressing until it changes colour, then drag to a target on the right.  You must position all the images on a target. Play a voice-over by double tapping the answer/target"
                            ).showNow(getSupportFragmentManager(), "first_run_question_type");
                            CITBPreferenceUtils.setDragAndDropImageFirstRun(QuestionActivity.this, false);
                        }
                        else if ((fragment instanceof ExamHotAreaQuestionFragment
                                || fragment instanceof PracticeHotAreaQuestionFragment)
                                && CITBPreferenceUtils.getHotAreaFirstRun(QuestionActivity.this)) {
                            SimpleDialogFragment.newInstance(
                                    "Hot area",
                                    "Scan your finger over the image until an area highlights yellow. If you think it is the right area, release your finger to select (area will be shaded purple). Tapping inside the boundary of a hot area will also select and deselect it."
                            ).showNow(getSupportFragmentManager(), "first_run_question_type");
                            CITBPreferenceUtils.setHotAreaFirstRun(QuestionActivity.this, false);
                        }
                        else if ((fragment instanceof ExamHotSpotQuestionFragment
                                || fragment instanceof PracticeHotSpotQuestionFragment)
                                && CITBPreferenceUtils.getHotSpotFirstRun(QuestionActivity.this)) {
                            SimpleDialogFragment.newInstance(
                                    "Hot spot",
                                    "Tap the screen in the middle of the item that you think best answers the question. A cross hair will appear where you tapped. Tap in a new location to move the crosshair."
                            ).showNow(getSupportFragmentManager(), "first_run_question_type");
                            CITBPreferenceUtils.setHotSpotFirstRun(QuestionActivity.this, false);
                        }
                        else if (CITBPreferenceUtils.getPracticeKnowledgeTestFirstRun(QuestionActivity.this)) {
                            SimpleDialogFragment.newInstance(
                                    "How to use",
                                    "Select the answer(s) you think is correct. When you want to mark a question swipe from right to left. Once a question is marked, swipe right to left to continue test."
                            ).showNow(getSupportFragmentManager(), "first_run_knowledge question");
                            CITBPreferenceUtils.setPracticeKnowledgeTestFirstRun(QuestionActivity.this, false);
                        }
                    }
                } else {
                    // Non-question pages clear mTestScreenDisplayed; the timer keeps running
                    // because only pause and stop halt it.
                    if(fragment instanceof PracticeReportContainerFragment){
                        onDisplayedFeedbackFragment();
                    }
                    setTestScreenDisplayed(false);
                }
            } else { // not a swipable screen
                setTestScreenDisplayed(false);
            }

            boolean dialogPending = false;

            // Any added first-run dialog holds back auto voiceover until its dismissal runs the
            // deferred action.
            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag instanceof SimpleDialogFragment && frag.isAdded()) {
                    dialogPending = true;
                    break;
                }
            }

            updatePrintButton();
            if (dialogPending) {
                deferVoiceoverUntilDismissed();
            } else {
                playAutoVoiceoverIfEnabled();
            }

            // Search sessions retitle the screen depending on whether the search page or a
            // question is shown.
            if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_SEARCH) {
                if (fragment instanceof QuestionSearchFragment) {
                    setTitle(getString(R.string.title_fragment_question_search));
                } else {
                    setTitle(getString(R.string.title_view_questions));
                }
            }
            int finalPosition = position;
            updateProgressBar(finalPosition);

            // The progress bar shows on test screens except in the question book, which syncs its
            // seekbar instead.
            final boolean showProgress = mTestScreenDisplayed && mStrategy.mType != QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK;
            if (showProgress) {
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
                if (mStrategy.mType == QuestionSelectionStrategy.QuestionSelectionType.VIEW_QUESTION_BOOK) {
                    // This fires the seekbar listener, which updates the text. The pager itself
                    // moves only on touch release.
                    seekbar_quickQuNavigation.setProgress(finalPosition);
                }
            }
        }
    }

    /**
     * Processes message for our Html.fromHtml getter. Needs the resources of
     * the hosting app, since that is where the file is coming from as well as
     * the app's package name.
     */
    public class ResourcesImageGetter implements Html.ImageGetter {

        public Resources mRes;
        public int mTextSize;

        /**
         * Resolves textAppearanceMedium's text size in pixels, with -1 when the theme lacks it.
         */
        public ResourcesImageGetter(Resources res) {
            mRes = res;
            TypedValue typedValue = new TypedValue();
            QuestionActivity.this.getTheme().resolveAttribute(android.R.attr.textAppearanceMedium, typedValue, true);
            int[] textSizeAttr = new int[]{android.R.attr.textSize};
            int indexOfAttrTextSize = 0;
            TypedArray a = obtainStyledAttributes(typedValue.data, textSizeAttr);
            mTextSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
            a.recycle();
        }

        /**
         * Get the Drawable for the drawable resource "source" of the given string, with its bounds set.
         */
        @Override
        @SuppressWarnings("deprecation")
        public Drawable getDrawable(String source) {
            // Resolves the source as a drawable name in this app's package. A name that matches
            // nothing gives id 0, for which getDrawable throws Resources.NotFoundException.
            if (source == null) {
                return null;
            } else {
                int drawableId;
                Drawable d;

                // Get the drawable resource id.
                drawableId = mRes.getIdentifier(source, "drawable", QuestionActivity.this.getPackageName());

                Timber.d(source + ": " + Integer.toHexString(drawableId));

                d = mRes.getDrawable(drawableId);

                int iw = d.getIntrinsicWidth();
                int ih = d.getIntrinsicHeight();

                float padding = 4; // In dp
                padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, QuestionActivity.this.getResources().getDisplayMetrics());

                // The cast binds before the multiplication. A 64 by 64 drawable at density 2 has 8
                // px padding, giving bounds of 48 by 32.
                int w = iw / 2 + (int) padding * 2;
                int h = ih / 2;

                d.setBounds(0, 0, w, h);

                // Bitmap drawables are centred inside the wider bounds so the padding falls on
                // both sides.
                if (d instanceof BitmapDrawable) {
                    ((BitmapDrawable) d).setGravity(Gravity.CENTER);
                }
                return d;
            }
        }
    }
}
