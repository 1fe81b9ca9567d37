/*
 * Shows a finished practice session: per-category scores in a list and, below it, a footer share
 * button shown only when the session was passed. setData copies a SessionScore from the
 * "session_score" entry of the arguments or saved state. It builds the CategoryScoreAdapter at
 * once if an activity is attached; otherwise onActivityCreated builds it. setData,
 * onActivityCreated and onViewCreated all call onUpdateView, which does nothing until the views
 * exist and the fragment is added.
 */
package uk.co.dalsanor.constructionskillsbase.questions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView

import androidx.fragment.app.Fragment
import androidx.fragment.app.ListFragment

import timber.log.Timber

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R
import uk.co.dalsanor.constructionskillsbase.shareAppWithResults

class PracticeReportOverviewFragment : ListFragment(), Swipable,
    BackToQuestionsScreen, OverviewSubscreen {
    override fun setCanSwipeLeft(canSwipeLeft: Boolean) {
        this.canSwipeLeft = canSwipeLeft
    }

    override fun setCanSwipeRight(canSwipeRight: Boolean) {
        this.canSwipeRight = canSwipeRight
    }

    override fun canSwipeLeft(): Boolean = canSwipeLeft
    override fun canSwipeRight(): Boolean = canSwipeRight

    companion object {
        @JvmStatic
        fun newInstance(bundle: Bundle?): Fragment {
            // A null bundle leaves arguments unset, so onCreate loads nothing and the list stays
            // empty.
            return PracticeReportOverviewFragment()
                .apply { if (bundle != null) arguments = bundle }
        }
    }

    /**
     * Kept only to be written back in onSaveInstanceState; if no score was ever loaded, null is
     * saved.
     */
    private var score: SessionScore? = null

    private var correctQuestions = 0
    private var totalQuestions = 0
    private var passed = false
    private var categoryScoreList: List<CategoryScore>? = null
    private var adapter: CategoryScoreAdapter? = null
    private var scoreMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments

        // Saved state wins over arguments, so a recreated fragment reloads the score it saved
        // itself.
        if (savedInstanceState != null) {
            setData(savedInstanceState)
        } else if (args != null) {
            setData(args)
        }
    }

    fun setData(bundle: Bundle?) {
        if (bundle == null) return

        // A bundle without "session_score" changes nothing and skips onUpdateView.
        bundle.getParcelable<SessionScore>("session_score")?.apply {
            this@PracticeReportOverviewFragment.score = this

            this@PracticeReportOverviewFragment.correctQuestions = this.correctQuestions
            this@PracticeReportOverviewFragment.totalQuestions = this.totalQuestions
            this@PracticeReportOverviewFragment.passed = this.isPassed

            val categories = this.categoryScoreList
            // A null or empty category list leaves any earlier list and adapter in place.
            if (categories?.isNotEmpty() == true) {
                // Sets adapter if activity available.
                activity?.let {
                    val catAdapter = CategoryScoreAdapter(
                        it,
                        R.layout.list_item_category_score,
                        R.id.category_name,
                        categories
                    )

                    this@PracticeReportOverviewFragment.adapter = catAdapter
                    this@PracticeReportOverviewFragment.categoryScoreList = categories
                    listAdapter = catAdapter
                } ?: run {
                    this@PracticeReportOverviewFragment.categoryScoreList = categories
                }
            } else {
                Timber.e("setFeedback: category list is null")
            }

            // During onCreate this returns early, because viewsInitialised is still false.
            onUpdateView()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val categories = categoryScoreList
        // The null check keeps an adapter that setData already built from being replaced.
        if (adapter == null && categories != null) {
            val adapter = CategoryScoreAdapter(
                activity,
                R.layout.list_item_category_score,
                R.id.category_name,
                categories
            )

            adapter.let {
                this.adapter = it

                listAdapter = it
            }
        }

        onUpdateView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Sets the app's class loader so the SessionScore parcelable can be read back from this
        // bundle.
        outState.classLoader = PracticeReportOverviewFragment::class.java.classLoader

        outState.putParcelable("session_score", score)
    }

    private lateinit var shareContainer: View
    private var viewsInitialised = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_practice_report_overview, container, false)

        val footerView = inflater.inflate(R.layout.feedback_footer, null)

        footerView.findViewById<Button>(R.id.button_share).apply {
            setOnClickListener {
                val activity = requireActivity()
                // Until onUpdateView has built scoreMessage, which needs totalQuestions above
                // zero, a tap does nothing.
                scoreMessage?.let {
                    shareAppWithResults(activity, it)
                }
            }
        }

        shareContainer = footerView.findViewById(R.id.container_share_buttons)

        // The footer is added as not selectable, so list taps on it are ignored.
        view.findViewById<ListView>(android.R.id.list).addFooterView(footerView, null, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flag must be set here because shareContainer is lateinit and is only assigned in
        // onCreateView.
        viewsInitialised = true

        onUpdateView()
    }

    fun onUpdateView() {
        if (!viewsInitialised || !isAdded) return

        if (totalQuestions <= 0) return

        scoreMessage = "I just scored $correctQuestions/$totalQuestions"

        if (passed) {
            shareContainer.visibility = View.VISIBLE
            shareContainer.requestLayout()
        } else {
            shareContainer.visibility = View.GONE
        }
    }

    /**
     * By default, swiping left is allowed and swiping right is not.
     */
    private var canSwipeLeft = true
    private var canSwipeRight = false
}
