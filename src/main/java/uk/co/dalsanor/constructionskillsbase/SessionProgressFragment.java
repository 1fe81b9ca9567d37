/*
 * Shows the learner's progress as a graph of stored sessions, an average score and a text hint.
 * onActivityCreated calls updateAllData, which runs retrieveSessionData, updateScore and
 * updateProgressRecommendation in that order; these share state through the list and count fields.
 * The segmented buttons change the filter flags and redraw only the score and graph. A shake or
 * the clear-data menu item opens a prompt that deletes the user database and reloads everything.
 */
package uk.co.dalsanor.constructionskillsbase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R;
import uk.co.dalsanor.imagitechlibrary.IDbTable;
import uk.co.dalsanor.imagitechlibrary.util.DialogUtils;

public class SessionProgressFragment extends Fragment implements GraphView.OnPointClickedListener, ShakeMonitor.OnShakeListener
{
	public GraphView mGraphView;
	public TextView mTv_scoreText;
	public TextView mTv_recommendation;
	public SegmentedGroup mSessionButtons;
	public HorizontalScrollView mGraphScrollContainer;

	/**
	 * Null rather than empty when the table has no rows or the cursor is null; every reader checks
	 * for null.
	 */
	public List<Session> mAllSessions;
	public List<Session> mRecommendationSessionList;
	public List<Session> mGraphSessionList;
	/**
	 * Whole-number percentage, truncated toward zero.
	 */
	public int mScoreAverage;

	public int mTotalQuestions;
	public int mViewedQuestions;

	public FragmentActivity mActivity;
	public SensorManager mSensMgr;
	public ShakeMonitor mShakeMonitor;

	public ScrollToEndTask mScrollToEndTask = new ScrollToEndTask();

	/**
	 * Both true shows every session; the button listener sets at most one of them to false.
	 */
	public boolean mShowExamSessions = true;
	public boolean mShowLearningSessions = true;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View sessionsProgressView = inflater.inflate(R.layout.fragment_session_progress, container, false);
		mGraphView = (GraphView)sessionsProgressView.findViewById(R.id.graph);
		mGraphView.setOnPointClickedListener(this);
		mTv_scoreText = (TextView)sessionsProgressView.findViewById(R.id.progress_score);
		mTv_recommendation = (TextView)sessionsProgressView.findViewById(R.id.progress_recommendation);
		mSessionButtons = (SegmentedGroup)sessionsProgressView.findViewById(R.id.session_buttons_container);
		mGraphScrollContainer = (HorizontalScrollView) sessionsProgressView.findViewById(R.id.graph_scroller);
		return sessionsProgressView;
	}

	public void retrieveSessionData()
	{
		Context context = getActivity();
		CITBDatasetDatabaseFromPackage cdb = CITBDatasetDatabaseFromPackage.getInstance(context);
		IDbTable<Session> sessionsTable = cdb.getDbReferencer().getSessionsTable();
		// Reads every stored session so each row can be turned into a Session.
		Cursor sessionCursor = sessionsTable.query(null, null, null);
		if (sessionCursor != null)
		{
			if (sessionCursor.moveToFirst())
			{
				int numSessions = sessionCursor.getCount();
				// Presized to the row count, since each row adds exactly one session.
				mAllSessions = new ArrayList<>(numSessions);
				do
				{
					Session nextSession = sessionsTable.constructItem(sessionCursor);
					mAllSessions.add(nextSession);
				}
				while (sessionCursor.moveToNext());
			}
			else
			{
				mAllSessions = null;
			}

			sessionCursor.close();

			// The question counts come from a second query, which only runs when the session
			// cursor was not null.
			SQLiteDatabase db = cdb.getWritableDatabase();
			// The mask is bound to the ? in subset_mask&?>0, so only questions sharing at least
			// one bit with the candidate mask are counted.
			String candidateMask = Integer.toString(CandidatePreferencesImpl.getCandidateMask(context));
			int totalQuestions = 0;
			int viewedQuestions = 0;

			// Returns one row per category, with "Case study" left out. The LEFT JOIN keeps
			// questions that have no progress row, so they add to total_questions but not to
			// viewed_questions, which counts only joined rows with date_attempted above 0.
			Cursor questionsCursor = db.rawQuery("SELECT DISTINCT questions._id AS _id," +
					"questions.category_name AS category_name," +
					"questions.category_color_index AS category_color_index," +
					" count(questions._id) AS total_questions," +
					" sum(CASE WHEN qp.date_attempted>0 THEN 1 ELSE 0 END) AS viewed_questions" +
					" FROM questions" +
					" LEFT JOIN userDb.question_progress AS qp ON qp.questionstable_id=questions.unique_id" +
					" WHERE subset_mask&?>0 " +
					" AND category_name<>?" +
					" GROUP BY category_name" +
					" ORDER BY category_order_value ASC", new String[]{candidateMask, "Case study"});
			// Adds the per-category counts into one total across all categories.
			if (questionsCursor.moveToFirst())
			{
				do
				{
					totalQuestions += questionsCursor.getInt(questionsCursor.getColumnIndex("total_questions"));
					viewedQuestions += questionsCursor.getInt(questionsCursor.getColumnIndex("viewed_questions"));
				} while (questionsCursor.moveToNext());
			}
			questionsCursor.close();
			// Assigned only here, so when the session cursor is null the counts keep their earlier
			// values.
			mTotalQuestions = totalQuestions;
			mViewedQuestions = viewedQuestions;
		}
		else
		{
			mAllSessions = null;
		}
		// Closed after both cursors, because the second query reuses this database instance.
		cdb.close();
	}

	public final void updateScoreText()
	{
		Resources res = getResources();
		// The average is passed as the format argument of the average_score string.
		String text = res.getString(R.string.average_score, mScoreAverage);
		mTv_scoreText.setText(text);
	}

	public final void updateScore()
	{
		// The graph list is filtered by the buttons, but the average below always covers every
		// session.
		if (mAllSessions != null && !mAllSessions.isEmpty())
		{
			float total = 0;
			mGraphSessionList = new ArrayList<>();
			for (Session session : mAllSessions)
			{
				// Type 2 marks exam sessions
				if(mShowLearningSessions && session.getType() != 2 || mShowExamSessions && session.getType() == 2) {
					mGraphSessionList.add(session);
				}
				total += session.getPercentage();
			}

			// Example: percentages 80, 50 and 65 give a total of 195, and 195 / 3 gives 65.
			mScoreAverage = (int) (total / mAllSessions.size());
		}
		else
		{
			// Also clears the recommendation list, so no stale sessions survive a data wipe.
			mGraphSessionList = null;
			mRecommendationSessionList = null;
			mScoreAverage = 0;
		}

		// Skipped while the view has not been created.
		if (mGraphView != null){
			mGraphView.setData(mGraphSessionList);
			mGraphScrollContainer.requestLayout();
			// Posted after a delay so the scroll runs once the resized graph has been laid out.
			mGraphScrollContainer.postDelayed(mScrollToEndTask, 100);
		}
		updateScoreText();
	}

	public void updateProgressRecommendation()
	{
		// In the Plus build the recommendation list holds exam sessions only (type 2); otherwise
		// it reuses the filtered graph list.
		if (mAllSessions != null && mActivity != null && PlusUtils.isPlus(mActivity))
		{
			mRecommendationSessionList = new ArrayList<>();
			for (Session s1 : mAllSessions)
			{
				if (s1 != null && s1.getType() == 2)
				{
					mRecommendationSessionList.add(s1);
				}
			}
		}
		else
		{
			mRecommendationSessionList = mGraphSessionList;
		}
		// The hint is built from all sessions and the viewed and total question counts, not from
		// the recommendation list.
		String recommendationText = ProgressHintManager.getProgressHintText(mAllSessions, mViewedQuestions, mTotalQuestions);
		mTv_recommendation.setText(recommendationText);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and the clear-data item appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Stored before updateAllData because the Plus check and the clear-data dialog both read
		// mActivity.
		mActivity = getActivity();
		mSensMgr = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
		mShakeMonitor = new ShakeMonitor();
		mShakeMonitor.setListener(this);
		// The default button is checked before the listener is attached, so this does not fire an
		// extra updateScore; both flags already default to true.
		mSessionButtons.check(R.id.button_show_sessions_all);
		mSessionButtons.setOnCheckedChangeListener(new ButtonGroupCheckedChangedListener());

		updateAllData();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reapplies the filtered list to the graph when the fragment becomes visible again.
		if (mGraphSessionList != null)
		{
			mGraphView.setData(mGraphSessionList);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unregistered on every pause so the accelerometer is not read in the background.
		mSensMgr.unregisterListener(mShakeMonitor);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Sensor sensor = mSensMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registers only if the device has an accelerometer and the monitor's listening flag is
		// set.
		if (sensor != null && mShakeMonitor.isListening())
		{
			mSensMgr.registerListener(mShakeMonitor, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.fragment_sessions_progress, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_clear_data)
		{
			showPromptToClearData();
			return true;
		}
		else
		{
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onShake()
	{
		// Clears the listening flag before prompting; the cancel and negative paths set it back,
		// but the delete path does not.
		mShakeMonitor.setListening(false);
		showPromptToClearData();
	}

	public final void showPromptToClearData()
	{
		DialogUtils.init(new AlertDialog.Builder(mActivity)
				.setTitle(R.string.remove_data_title)
				.setMessage(R.string.remove_data_message)
				.setPositiveButton(R.string.remove_data, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeUserData(mActivity);
					}
				})
				.setNegativeButton(R.string.remove_data_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mShakeMonitor.setListening(true);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mShakeMonitor.setListening(true);
					}
				})
				.create())
				.show();
	}

	public void removeUserData(Context context)
	{
		// Deletes the user database file and resets the shared database instance, then clears the
		// graph and reloads the emptied data.
		context.deleteDatabase("citbuser.db");
		CITBDatasetDatabaseFromPackage.resetInstance(context);
		mGraphView.setData(null);
		updateAllData();
	}

	public final void updateAllData()
	{
		// Order matters: updateScore needs mAllSessions, and the non-Plus recommendation reuses
		// mGraphSessionList, which updateScore builds.
		retrieveSessionData();
		updateScore();
		updateProgressRecommendation();
	}

	/**
	 * Point clicks are accepted but ignored.
	 */
	@Override
	public void onPointSelected(int point, int x, int y)
	{
	}

	public class ScrollToEndTask implements Runnable{

		private ScrollToEndTask() {}

		@Override
		public void run() {
			// Scrolls the graph to its right edge.
			mGraphScrollContainer.fullScroll(View.FOCUS_RIGHT);
		}
	}

	public class ButtonGroupCheckedChangedListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Learning shows non-exam sessions and exams shows type 2; any other id shows both.
			// Only updateScore reruns, so the recommendation is not rebuilt.
			if(checkedId == R.id.button_show_sessions_learning) {
				mShowLearningSessions = true;
				mShowExamSessions = false;
			} else if(checkedId == R.id.button_show_sessions_exams) {
				mShowLearningSessions = false;
				mShowExamSessions = true;
			} else {
				mShowLearningSessions = true;
				mShowExamSessions = true;
			}
			updateScore();
		}
	}


}
