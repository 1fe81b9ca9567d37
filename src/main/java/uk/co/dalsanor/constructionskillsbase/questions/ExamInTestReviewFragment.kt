/*
 * Shows a fixed grid of 50 numbered question badges, a viewed-percentage progress bar and three
 * filter toggle buttons for an in-test review screen. Per-question state arrives as Bundles
 * through setData, and the selected sequence mode arrives through updateUiWithSequence or
 * setCurrentSequence. The grid adapter reads both to mark each badge and to grey out and disable
 * cells that fall outside the selected filter. Views are bound in onViewCreated and wired in
 * onActivityCreated, so values set earlier are only stored until then. Tapping a cell hands the
 * question index to the host through GoToQuestionCallbacks, and the filter buttons call toggles on
 * QuestionActivity.
 */
package uk.co.dalsanor.constructionskillsbase.questions

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import timber.log.Timber
import uk.co.citb.dalsanor.gt200.android.vy19.plus.R
import uk.co.dalsanor.constructionskillsbase.ReviewBadge
import uk.co.dalsanor.constructionskillsbase.questions.QuestionManager.SequenceMode
import java.util.Locale

class ExamInTestReviewFragment : Fragment(), Swipable, BackToQuestionsScreen {

  private lateinit var buttonFilterUnseen: CompoundButton
  private lateinit var buttonFilterIncomplete: CompoundButton
  private lateinit var buttonFilterFlagged: CompoundButton

  private lateinit var gridView: GridView
  private var progBar: ProgressBar? = null
  private lateinit var textViewedCount: TextView
  private var gotoQuCallbacks: GoToQuestionCallbacks? = null

  /**
   * Null until a mode is set; while null, no cell is greyed and every cell stays enabled.
   */
  private var mode: SequenceMode? = null

  private var viewedPercentage: Int = 0

  /**
   * One Bundle per question, indexed by question position, read through the boolean keys "viewed",
   * "flagged" and "answered"; a missing key reads as false.
   */
  private var questionStateList: ArrayList<Bundle>? = null

  private val adapter = ReviewAdapter()

  override fun onCreateView(
    inflater: LayoutInflater,
    group: ViewGroup?,
    bundle: Bundle?
  ): View = inflater.inflate(R.layout.fragment_exam_review, group, false)

  override fun onViewCreated(view: View, bundle: Bundle?) {
    super.onViewCreated(view, bundle)

    progBar = view.findViewById(R.id.viewed_progress_bar)
    textViewedCount = view.findViewById(R.id.viewed_count_text)

    gridView = view.findViewById(R.id.grid)

    buttonFilterUnseen = view.findViewById(R.id.button_filter_unseen)
    buttonFilterIncomplete = view.findViewById(R.id.button_filter_incomplete)
    buttonFilterFlagged = view.findViewById(R.id.button_filter_flagged)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      // A host that does not implement the callbacks throws ClassCastException, which is logged
      // and rethrown so attaching fails.
      gotoQuCallbacks = context as GoToQuestionCallbacks?
    } catch (e: ClassCastException) {
      Timber.e(
          "Context must implement " + GoToQuestionCallbacks::class.java.simpleName + " callbacks\n" + e.message
      )

      throw e
    }

  }

  override fun onActivityCreated(bundle: Bundle?) {
    super.onActivityCreated(bundle)

    // Applies a percentage that setData stored before the progress bar existed.
    updateViewedPercentage()

    // Re-validates a mode stored before the view was wired; setCurrentSequence only checks and
    // stores it.
    mode?.let { setCurrentSequence(it) }

    gridView.adapter = adapter
    gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
      override fun onItemClick(
        adapterView: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
      ) {
        // The offset is zero, so the grid position is the question index; the `!!` needs the
        // fragment to still be attached.
        gotoQuCallbacks!!.onGoToQuestion(adapter.computeQuestionManagerPosition(position))
      }
    }

    // Each filter button assumes the host is a QuestionActivity; any other host throws
    // ClassCastException on click.
    buttonFilterUnseen.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        (requireActivity() as QuestionActivity).toggleShowUnseen()
      }
    })
    buttonFilterIncomplete.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        (requireActivity() as QuestionActivity).toggleShowUnanswered()
      }
    })
    buttonFilterFlagged.setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        (requireActivity() as QuestionActivity).toggleShowFlagged()
      }
    })
  }

  override fun onDetach() {
    super.onDetach()
    // Dropped so the fragment stops referencing the host after detach.
    gotoQuCallbacks = null
  }

  /**
   * Needs onViewCreated to have run, since `progBar!!` throws while the view is unbound.
   */
  fun updateViewedPercentage() {
    progBar!!.max = 100
    progBar!!.progress = viewedPercentage

    textViewedCount.text = getString(R.string.viewed_questions_count_text, viewedPercentage)
  }

  fun setData(viewedPercentage: Int, questionStateList: ArrayList<Bundle>) {
    this.viewedPercentage = viewedPercentage
    this.questionStateList = questionStateList
    // Before the view exists this only stores the values; onActivityCreated later shows them.
    if (isAdded && progBar != null) {
      updateViewedPercentage()
    }
    adapter.notifyDataSetChanged()
  }

  fun updateUiWithSequence(
    mode: SequenceMode,
    unseenEnabled: Boolean = false,
    incompleteEnabled: Boolean = false,
    flaggedEnabled: Boolean = false
  ) {
    // The mode is stored even when the lifecycle check below fails, so later adapter calls still
    // use it.
    setCurrentSequence(mode)

    if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {

      adapter.notifyDataSetChanged()

      // Enabled states come from the caller; with the defaults all three buttons are disabled.
      buttonFilterUnseen.isEnabled = unseenEnabled
      buttonFilterIncomplete.isEnabled = incompleteEnabled
      buttonFilterFlagged.isEnabled = flaggedEnabled

      // FULL clears all three checks; any other mode checks only its own button and leaves the
      // other two as they were.
      if (mode == SequenceMode.FULL) {
        buttonFilterUnseen.isChecked = false
        buttonFilterIncomplete.isChecked = false
        buttonFilterFlagged.isChecked = false
      } else {
        // Only FLAGGED can reach the else branch, because setCurrentSequence has already thrown
        // for any mode other than these four.
        when (mode) {
          SequenceMode.UNSEEN -> buttonFilterUnseen.isChecked = true
          SequenceMode.UNANSWERED -> buttonFilterIncomplete.isChecked = true
          else -> buttonFilterFlagged.isChecked = true
        }
      }

    }
  }

  /**
   * Any other mode throws before anything is stored, which also aborts updateUiWithSequence.
   */
  fun setCurrentSequence(mode: SequenceMode) {
    if (mode == SequenceMode.UNSEEN || mode == SequenceMode.UNANSWERED ||
        mode == SequenceMode.FLAGGED || mode == SequenceMode.FULL
    ) {
      this.mode = mode
    } else {
      throw UnsupportedOperationException("Cannot support " + mode + " type")
    }
  }

  /**
   * Both directions always allow swiping, and the setters below ignore their argument.
   */
  override fun canSwipeLeft(): Boolean {
    return true
  }

  override fun canSwipeRight(): Boolean {
    return true
  }

  override fun setCanSwipeLeft(canSwipe: Boolean) {}

  override fun setCanSwipeRight(canSwipe: Boolean) {}

  private inner class ReviewAdapter : BaseAdapter() {

    /**
     * Always 50 cells, whatever the list size; cells past the end of the list show only their
     * number.
     */
    val mCount = 50
    // No paging, so the offset is zero
    private val mOffset = (50 - mCount)

    override fun getCount(): Int {
      return mCount
    }

    override fun getItem(position: Int): Bundle? {
      // Returns null until setData has supplied a list, and for positions past its end.
      return if (questionStateList == null || position >= questionStateList!!.size) null else questionStateList!![position]
    }

    override fun getItemId(position: Int): Long {
      return position.toLong()
    }

    //calculate questionPosition with offset
    fun computeQuestionManagerPosition(position: Int): Int =
      position + mOffset

    override fun getView(
      position: Int,
      convertView: View?,
      parent: ViewGroup
    ): View {
      // For example, grid position 0 gives question 0 and the label "1".
      val questionPosition = computeQuestionManagerPosition(position)

      val displayNumber = questionPosition + 1

      var view = convertView
      // Only new views are inflated; these get AbsListView layout params, which a GridView child
      // uses, while recycled views keep theirs.
      if (view == null) {
        view = LayoutInflater.from(activity)
            .inflate(R.layout.in_test_review_item, parent, false)
        val lp = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view!!.layoutParams = lp
      }

      val badge = view.findViewById<ReviewBadge>(android.R.id.text1)
      badge.gravity = Gravity.CENTER
      // Locale.US keeps the digits ASCII.
      badge.text = String.format(Locale.US, "%d", displayNumber)

      // here set up the badge data
      if (questionStateList != null && questionPosition < questionStateList!!.size) {
        val state = questionStateList!![questionPosition]
        val viewed = state.getBoolean("viewed")
        val flagged = state.getBoolean("flagged")
        val answered = state.getBoolean("answered")

        badge.setIndicateViewed(viewed)
        badge.setFlagged(flagged)
        // A question counts as unanswered only after it has been viewed, so unseen questions carry
        // no unanswered mark.
        badge.setUnanswered(viewed && !answered)

        // here set the grey-out to indicate whether position is out of scope of selected sequence
        // (ie the items to be fully greyed out)
        if ((mode == SequenceMode.UNSEEN && viewed) ||
            mode == SequenceMode.UNANSWERED && (answered || !viewed) ||
            mode == SequenceMode.FLAGGED && !flagged
        ) {
          // UNSEEN greys viewed questions, UNANSWERED greys answered or unviewed ones, FLAGGED
          // greys unflagged ones, and FULL greys none; for example, under UNANSWERED a viewed,
          // unanswered question stays at full alpha.
          view.alpha = 0.3f
        } else {
          view.alpha = 1f
        }
      }

      return view
    }

    // stop the greyed-out items from being clickable in the param position
    override fun isEnabled(position: Int): Boolean {
      // With no list, or a position past its end, the cell stays clickable.
      val state = this.getItem(computeQuestionManagerPosition(position)) ?: return true
      if (mode == SequenceMode.UNSEEN) {
        return !state.getBoolean("viewed")
      } else if (mode == SequenceMode.UNANSWERED) {
        val viewed = state.getBoolean("viewed")
        val answered = state.getBoolean("answered")
        // This matches the full-alpha case in getView, so only cells that are not greyed out
        // accept clicks.
        return !answered && viewed
      } else if (mode == SequenceMode.FLAGGED) {
        return state.getBoolean("flagged")
      }
      return true
    }

  }

}
