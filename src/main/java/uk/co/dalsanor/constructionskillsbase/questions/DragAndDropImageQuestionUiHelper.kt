/*
 * Runs the screen for a question where up to six answer images are dragged onto up to six targets,
 * then marked and shown with the expected answers. The fragment first calls onReferenceViews to
 * find the fixed six-slot views and build the drag helper, then onRestoreViewState, which sets
 * viewMode and may hold a saved selection. After that come onStart, onUpdateView and
 * onPreUpdateView to bind content and wire up touch handling. Later, markQuestion grades the drag
 * helper's selection and passes the verdict to the fragment, which is expected to call back into
 * onMark to paint the results. The selection maps a displayed answer slot to a target index, and
 * every six-item view list is indexed by that same slot or target number.
 */
package uk.co.dalsanor.constructionskillsbase.questions

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Property
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity

import com.squareup.picasso.Picasso

import java.util.Arrays

import timber.log.Timber

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R
import uk.co.dalsanor.constructionskillsbase.OneShotWithRedrawPreDrawListener
import uk.co.dalsanor.constructionskillsbase.applySmallAutosizing
import uk.co.dalsanor.constructionskillsbase.doOnLayout
import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionHelper
import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionMarker
import uk.co.dalsanor.constructionskillsbase.questions.draganddropimage.OneToOneSelectionResult
import uk.co.dalsanor.draggableview.AutoScrollDragHelper
import uk.co.dalsanor.draggableview.MultipleDraggableViewHelper
import uk.co.dalsanor.draggableview.OnViewSelectionListener
import uk.co.dalsanor.imagitechlibrary.widget.GestureScrollView
import uk.co.dalsanor.mathete.model.MVQuestion
import uk.co.dalsanor.mathete.util.AssetUtils

/**
 * Receives add and remove callbacks from the drag helper, so a drop into or a drag out of a target
 * changes that target's placeholder and re-checks whether the question can be marked.
 */
class DragAndDropImageQuestionUiHelper(val questionFragment: QuestionFragment) : OnViewSelectionListener {

    /**
     * Built in onReferenceViews; every later method dereferences it with !!, so onReferenceViews
     * must run first.
     */
    var multipleDraggableViewHelper: MultipleDraggableViewHelper? = null
        private set
    /**
     * Selection read back from saved state by onRestoreViewState and held until the drag helper
     * exists. onPreUpdateView or markQuestion applies it, whichever runs first, and then clears
     * it.
     */
    private var restoredSelection: SparseIntArray? = null

    lateinit var scrollView: GestureScrollView
        private set
    private lateinit var sourcesColumn: ViewGroup
    private lateinit var answersContainer: LinearLayout
    private lateinit var arrowColumn: View
    private lateinit var targetsColumn: ViewGroup
    private lateinit var expectedColumn: ViewGroup

    /**
     * Only assigned in onRestoreViewState, from the fragment arguments. It switches ordering,
     * marking display and layout between answering and a read-only view of the correct pairing.
     */
    private var viewMode: Boolean = false
    private var questionStyleIcon: View? = null

    /**
     * The answer image lists below and their text views are indexed by displayed slot, not by the
     * answer's position in the question.
     */
    private lateinit var draggableViews: List<ImageView>
    private lateinit var staticAnswerViews: List<ImageView>
    private lateinit var targetImages: List<ImageView>
    private lateinit var expectedImages: List<ImageView>
    private lateinit var verdictIcons: List<ImageView>
    private lateinit var targetContainers: List<FrameLayout>
    private lateinit var sourceFullContainers: List<LinearLayout>
    private lateinit var targetFullContainers: List<LinearLayout>
    private lateinit var expectedFullContainers: List<LinearLayout>
    private lateinit var targetTextViews: List<TextView>
    private lateinit var expectedTextViews: List<TextView>
    /**
     * Built in onReferenceViews from the answer, target and expected text views, 18 in all, so
     * they can share one text size and height.
     */
    private lateinit var allColumnTextViews: List<TextView>
    private lateinit var answerTextViews: List<TextView>

    private lateinit var answers: List<Answer>
    private lateinit var targets: List<Target>

    val oneToOneSelectionMarker = OneToOneSelectionMarker()
    /**
     * Set only by markQuestion and read by onMark, so onMark must not run before a question has
     * been marked.
     */
    private lateinit var result: OneToOneSelectionResult

    fun onReferenceViews(view: View) {
        answersContainer = view.findViewById(R.id.containerDragAndDropImageAnswers)
        sourcesColumn = view.findViewById(R.id.sourcesColumn)
        targetsColumn = view.findViewById(R.id.targetsColumn)
        expectedColumn = view.findViewById(R.id.expectedColumn)
        // The six source containers are handed to the drag helper as drop-back homes for the
        // draggables and are not kept as a field.
        val sourceContainers: List<ViewGroup> = listOf(
                view.findViewById(R.id.rlSourceOne),
                view.findViewById(R.id.rlSourceTwo),
                view.findViewById(R.id.rlSourceThree),
                view.findViewById(R.id.rlSourceFour),
                view.findViewById(R.id.rlSourceFive),
                view.findViewById(R.id.rlSourceSix))
        sourceFullContainers = listOf(
                view.findViewById(R.id.sourceFullContainer1),
                view.findViewById(R.id.sourceFullContainer2),
                view.findViewById(R.id.sourceFullContainer3),
                view.findViewById(R.id.sourceFullContainer4),
                view.findViewById(R.id.sourceFullContainer5),
                view.findViewById(R.id.sourceFullContainer6))
        answerTextViews = listOf(
                view.findViewById(R.id.answerText1),
                view.findViewById(R.id.answerText2),
                view.findViewById(R.id.answerText3),
                view.findViewById(R.id.answerText4),
                view.findViewById(R.id.answerText5),
                view.findViewById(R.id.answerText6))
        targetTextViews = listOf(
                view.findViewById(R.id.targetText1),
                view.findViewById(R.id.targetText2),
                view.findViewById(R.id.targetText3),
                view.findViewById(R.id.targetText4),
                view.findViewById(R.id.targetText5),
                view.findViewById(R.id.targetText6))
        expectedTextViews = listOf(
                view.findViewById(R.id.expectedText1),
                view.findViewById(R.id.expectedText2),
                view.findViewById(R.id.expectedText3),
                view.findViewById(R.id.expectedText4),
                view.findViewById(R.id.expectedText5),
                view.findViewById(R.id.expectedText6))
        // The target frames double as drop zones for the drag helper and as tap areas for gesture
        // handling in onPreUpdateView.
        val targetContainer1: FrameLayout = view.findViewById(R.id.rlDestination1)
        val targetContainer2: FrameLayout = view.findViewById(R.id.rlDestination2)
        val targetContainer3: FrameLayout = view.findViewById(R.id.rlDestination3)
        val targetContainer4: FrameLayout = view.findViewById(R.id.rlDestination4)
        val targetContainer5: FrameLayout = view.findViewById(R.id.rlDestination5)
        val targetContainer6: FrameLayout = view.findViewById(R.id.rlDestination6)
        allColumnTextViews = answerTextViews + targetTextViews + expectedTextViews
        targetContainers = listOf(
                targetContainer1,
                targetContainer2,
                targetContainer3,
                targetContainer4,
                targetContainer5,
                targetContainer6)
        targetFullContainers = listOf(
                view.findViewById(R.id.targetFullContainer1),
                view.findViewById(R.id.targetFullContainer2),
                view.findViewById(R.id.targetFullContainer3),
                view.findViewById(R.id.targetFullContainer4),
                view.findViewById(R.id.targetFullContainer5),
                view.findViewById(R.id.targetFullContainer6))
        expectedFullContainers = listOf(
                view.findViewById(R.id.expectedFullContainer1),
                view.findViewById(R.id.expectedFullContainer2),
                view.findViewById(R.id.expectedFullContainer3),
                view.findViewById(R.id.expectedFullContainer4),
                view.findViewById(R.id.expectedFullContainer5),
                view.findViewById(R.id.expectedFullContainer6))
        arrowColumn = view.findViewById(R.id.bookArrowColumn)


        scrollView = view.findViewById(R.id.scroll_drag_and_drop_image)
        draggableViews = listOf(
                view.findViewById(R.id.imgSourceOne),
                view.findViewById(R.id.imgSourceTwo),
                view.findViewById(R.id.imgSourceThree),
                view.findViewById(R.id.imgSourceFour),
                view.findViewById(R.id.imgSourceFive),
                view.findViewById(R.id.imgSourceSix))
        staticAnswerViews = listOf(
                view.findViewById(R.id.imgSourceStaticOne),
                view.findViewById(R.id.imgSourceStaticTwo),
                view.findViewById(R.id.imgSourceStaticThree),
                view.findViewById(R.id.imgSourceStaticFour),
                view.findViewById(R.id.imgSourceStaticFive),
                view.findViewById(R.id.imgSourceStaticSix))
        targetImages = listOf(
                view.findViewById(R.id.imgDestination1),
                view.findViewById(R.id.imgDestination2),
                view.findViewById(R.id.imgDestination3),
                view.findViewById(R.id.imgDestination4),
                view.findViewById(R.id.imgDestination5),
                view.findViewById(R.id.imgDestination6))
        expectedImages = listOf(
                view.findViewById(R.id.imgExpected1),
                view.findViewById(R.id.imgExpected2),
                view.findViewById(R.id.imgExpected3),
                view.findViewById(R.id.imgExpected4),
                view.findViewById(R.id.imgExpected5),
                view.findViewById(R.id.imgExpected6))
        verdictIcons = listOf(
                view.findViewById(R.id.icVerdict1),
                view.findViewById(R.id.icVerdict2),
                view.findViewById(R.id.icVerdict3),
                view.findViewById(R.id.icVerdict4),
                view.findViewById(R.id.icVerdict5),
                view.findViewById(R.id.icVerdict6))
        questionStyleIcon = view.findViewById(R.id.question_style_icon)

        val userMarkable = questionFragment.isUserMarkable
        // Swipe-left marking is attached only for user-markable questions. The listener is built
        // inside post, so it is created after the current message has run rather than during view
        // lookup.
        if (userMarkable) {
            scrollView.post {
                val gestureDetectorCompat =
                        GestureDetectorCompat(scrollView.context, object : QuestionSwipeOnGestureListener(userMarkable, scrollView) {
                            override fun onSwipeLeft() {
                                questionFragment.computeQuestion(true)
                            }
                        })
                // The intercepting listener lets the scroll view pass touches to the detector; the
                // detector's return value decides whether the event counts as handled.
                scrollView.setInterceptingTouchListener(View.OnTouchListener { _, event ->
                    gestureDetectorCompat.onTouchEvent(event)
                })
            }
        }

        multipleDraggableViewHelper = MultipleDraggableViewHelper(this, draggableViews, sourceContainers, targetContainers)


        // Adding or removing views in answersContainer changes column widths, so text sizes are
        // recomputed at both the start and the end of each layout transition.
        answersContainer.layoutTransition.addTransitionListener(object : LayoutTransition.TransitionListener {
            override fun startTransition(transition: LayoutTransition?, container: ViewGroup?, changedView: View?, transitionType: Int) {
                applyAutoSizingToAllTexts()
            }

            override fun endTransition(transition: LayoutTransition?, container: ViewGroup?, changedView: View?, transitionType: Int) {
                applyAutoSizingToAllTexts()
            }
        })
    }

    /** Checks if there are enough selections made so that results can be displayed.
     *
     * @return if there are enough selections or not.
     */
    fun isEnoughAnswersSelected(): Boolean {
        // The selection holds one pair per placed draggable. Marking is allowed only when the pair
        // count equals targetCount, for example 3 placed answers for 3 targets.
        val selection = multipleDraggableViewHelper!!.selection
        return selection != null && selection.size() == questionFragment.question.targetCount
    }

    /**
     * Copies the six answers and six targets out of the question in fixed order. Later code
     * indexes these lists by original answer or target position.
     */
    fun onStart() {
        val question = questionFragment.question
        answers = listOf(question.answer1, question.answer2, question.answer3, question.answer4, question.answer5, question.answer6)
        targets = listOf(question.target1, question.target2, question.target3, question.target4, question.target5, question.target6)
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        return inflater.inflate(R.layout.fragment_drag_and_drop_image_question, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onUpdateView() {
        // Binds each present answer to its displayed slot, hides unused slots, fills targets, and
        // then in viewMode lines the columns up around the arrows.
        val activity = questionFragment.activity
        val question = questionFragment.question
        val randomAnswerOrder = question.answerOrdering
        val correctSelection = OneToOneSelectionHelper.getCorrectSelection(question)
        val answerCount = question.answerCount
        for (i in 0..5) {
            val answer = answers[i]
            // Answers at or beyond answerCount hide the container of slot i itself. Present
            // answers are bound to the slot that getOrderedAnswerIndex returns.
            if (i < answerCount) {
                val originalIndex = getOrderedAnswerIndex(randomAnswerOrder, correctSelection, i)
                bindAnswer(answer, activity, originalIndex)
            } else {
                hideViewAt(sourceFullContainers, i)
            }
        }
        // All six targets are processed whatever targetCount is; processTarget hides any target
        // with neither text nor image.
        for (i in 0..5) {
            val target = targets[i]
            processTarget(target, i)
        }

        applyAutoSizingToAllTexts()


        // In viewMode the arrow column appears and each arrow child from answerCount upward is
        // hidden. For example, answerCount 4 with 6 children hides children 4 and 5.
        if (viewMode) {
            arrowColumn.visibility = View.VISIBLE
            val childCount: Int = (arrowColumn as ViewGroup).childCount
            for (i in answerCount until childCount) {
                val child = (arrowColumn as ViewGroup).getChildAt(i)
                child.visibility = View.GONE
            }
            // Sources are pushed to the end edge and targets to the start edge, so each answer
            // sits against the arrow beside its target.
            sourceFullContainers.forEachIndexed { index, sourceContainer ->
                sourceContainer.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                val lp1 = answerTextViews[index].layoutParams as LinearLayout.LayoutParams
                lp1.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                answerTextViews[index].gravity = Gravity.END or Gravity.CENTER_VERTICAL

                targetFullContainers[index].gravity = Gravity.START or Gravity.CENTER_VERTICAL
                val lp2 = targetTextViews[index].layoutParams as LinearLayout.LayoutParams
                lp2.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                targetTextViews[index].gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }
        }
    }

    /**
     * Order matters: autosizing must be switched back on and heights freed before the minimum size
     * is measured, or values clamped by the last pass would be measured again.
     */
    fun applyAutoSizingToAllTexts() {
        resetTextAutosizing()
        applyMinTextSizeForTextViews(answersContainer, allColumnTextViews)
    }


    fun resetTextAutosizing() {
        // WRAP_CONTENT undoes a fixed height set by the last equalising pass, and
        // applySmallAutosizing lets each view choose a size for its current content.
        allColumnTextViews.forEach {
            it.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.applySmallAutosizing()
        }
        answersContainer.requestLayout()
    }

    /** Gives all text views the smallest text size among them, then the tallest height among them. */
    fun applyMinTextSizeForTextViews(container: ViewGroup, textViewList: List<TextView>) {
        container.doOnLayout {
            // textSize is in pixels, which is why the size is applied back with COMPLEX_UNIT_PX.
            // minBy is null only for an empty list, so callers must pass at least one view.
            val minTextSize = textViewList.minBy { textView -> textView.textSize }!!.textSize
            textViewList.forEach { textView ->
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
            }
            // Heights are read only after the next layout, because the smaller text has to be
            // measured first; every view then takes the tallest height so the rows line up.
            container.doOnLayout {
                val maxHeight = textViewList.maxBy { textView -> textView.height }!!.height
                textViewList.forEach { textView -> textView.setHeight(maxHeight) }
                true
            }
            true
        }
    }

    /**
     * Maps an answer's position in the question to the slot where it is shown. With answerOrdering
     * [2, 0, 1], answer 0 goes to slot 1, because indexOf(0) is 1. In viewMode the correct
     * selection supplies the slot instead, so each answer sits beside its correct target.
     */
    fun getOrderedAnswerIndex(randomAnswerOrder: ArrayList<Int>, correctSelection: SparseIntArray, originalAnswerIndex: Int): Int {
        Timber.d("getOrderedAnswerIndex() called with: randomAnswerOrder = [$randomAnswerOrder], correctSelection = [$correctSelection], originalAnswerIndex = [$originalAnswerIndex]")
        val result = if (viewMode) {
            Timber.d("Using non-randomised order")
            correctSelection.get(originalAnswerIndex)
        } else {
            randomAnswerOrder.indexOf(originalAnswerIndex)
        }
        Timber.d("getOrderedAnswerIndex() returned: $result")
        return result
    }


    /**
     * Guards the one-time wiring of touch listeners. The drag helper start, auto-scroll and
     * restore steps still run on every call to onPreUpdateView.
     */
    private var hasSetupDoubleTap: Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    fun onPreUpdateView() {
        val question = questionFragment.question
        if (!hasSetupDoubleTap) {
            val answerVoiceovers = hasAnswerVoiceovers(question)
            val targetVoiceovers = hasTargetVoiceovers(question)
            // On a draggable, a double tap plays its answer voiceover by displayed slot. If only
            // targets have voiceovers, it plays the voiceover for the target the draggable is
            // placed in, and does nothing when the draggable is unplaced.
            val singColHelper = object : MultipleDraggableViewHelper.OnTouchItemListener {
                override fun onDoubleTapDraggable(draggableIndex: Int) {
                    if (answerVoiceovers) {
                        questionFragment.playAnswerVoiceoverUsingRandomisedOrder(draggableIndex)
                    } else if (targetVoiceovers) {
                        val selection = multipleDraggableViewHelper!!.selection
                        if (selection.indexOfKey(draggableIndex) >= 0) {
                            questionFragment.playAnswerVoiceoverUsingOriginalOrder(selection.get(draggableIndex))
                        }
                    }
                }

                // A single tap on a draggable opens its image in a dialog; the return value
                // reports whether a dialog was shown.
                override fun onSingleTapConfirmed(viewedAnswerIndex: Int): Boolean = showAnswerImageAt(viewedAnswerIndex)

            }
            multipleDraggableViewHelper!!.setDraggablesTouchItemListener(singColHelper)

            val targetCount = question.targetCount
            // Only the first targetCount target frames get a listener; each captures its own index
            // main for its lifetime.
            for (main in 0 until targetCount) {
                val context = targetContainers[main].context
                val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        val selection = multipleDraggableViewHelper!!.selection
                        // A tap on a filled target looks up which slot is placed there:
                        // indexOfValue finds the pair whose value is this target, and keyAt gives
                        // that pair's slot.
                        if (targetHasSelection(selection, main)) {
                            val selectedAnswer = selection.keyAt(selection.indexOfValue(main))
                            showAnswerImageAt(selectedAnswer)
                            return true
                        }
                        return false
                    }

                    // The double tap is reported as handled whether or not a voiceover plays.
                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        if (targetVoiceovers) {
                            questionFragment.playAnswerVoiceoverUsingOriginalOrder(main)
                        } else if (answerVoiceovers) {
                            val selection = multipleDraggableViewHelper!!.selection
                            if (targetHasSelection(selection, main)) {
                                val selectedAnswer = selection.keyAt(selection.indexOfValue(main))
                                questionFragment.playAnswerVoiceoverUsingRandomisedOrder(selectedAnswer)
                            }
                            return true
                        }
                        return true
                    }

                    // Returning true on down makes the touch listener claim the gesture, so the
                    // frame receives the later events the detector needs to spot taps.
                    override fun onDown(e: MotionEvent): Boolean {
                        return true
                    }
                })
                targetContainers[main].setOnTouchListener(View.OnTouchListener { _, event -> gestureDetector.onTouchEvent(event) })
            }
            hasSetupDoubleTap = true
        }
        multipleDraggableViewHelper!!.start()
        //start auto scroll
        val autoScrollViewDragHelper = AutoScrollDragHelper(scrollView)
        autoScrollViewDragHelper.start()

        // The restored selection is applied only after start and only when it is non-empty, then
        // dropped so it is not applied again.
        if (restoredSelection != null && restoredSelection!!.size() > 0) {
            multipleDraggableViewHelper!!.setSelection(restoredSelection)
            restoredSelection = null
        }
    }

    /**
     * True when some placed answer's value equals this target index.
     */
    fun targetHasSelection(selection: SparseIntArray, main: Int): Boolean {
        return selection.indexOfValue(main) >= 0
    }

    /**
     * Turns a displayed slot back into the question's answer, the inverse of
     * getOrderedAnswerIndex. With answerOrdering [2, 0, 1], slot 1 gives answerOrdering[1] = 0. If
     * the answer has media it shows in a dialog and true is returned; otherwise false.
     */
    fun showAnswerImageAt(selectedAnswer: Int): Boolean {
        val question: MVQuestion = questionFragment.question
        val randomAnswerOrder = question.answerOrdering
        val originalOrder = if (viewMode) {
            val correctSelection = OneToOneSelectionHelper.getCorrectSelection(questionFragment.question)
            // In viewMode the slot came from correctSelection.get, so the key whose value equals
            // the slot is the answer position.
            correctSelection.keyAt(correctSelection.indexOfValue(selectedAnswer))
        } else {
            randomAnswerOrder[selectedAnswer]
        }
        val answer = answers[originalOrder]
        val answerMedia = answer.answerMedia
        if (!TextUtils.isEmpty(answerMedia)) {
            val answerDialogFragment = ImageDialogFragment()
            val bundle = Bundle()
            bundle.putString("media", answerMedia)
            answerDialogFragment.arguments = bundle

            // The dialog receives the media path through its arguments under the key media.
            val fm = questionFragment.fragmentManager!!
            answerDialogFragment.show(fm, "answer_dialog")
            return true
        }
        return false
    }

    fun markQuestion() {
        // Applying a restored selection here lets marking use the saved answer even when
        // onPreUpdateView has not yet consumed it.
        if (restoredSelection != null && restoredSelection!!.size() > 0) {
            multipleDraggableViewHelper!!.setSelection(restoredSelection)
            restoredSelection = null
        }

        val userSelection = multipleDraggableViewHelper!!.selection
        val question = questionFragment.question
        //compute question
        result = oneToOneSelectionMarker.mark(question, userSelection)

        //whole question result
        val isQuestionCorrect = result.overallResult

        // This log writes the overall verdict, the per-target results and the expected slot for
        // each target.
        Timber.d("overallResult: %b; targetResults: %s; expectedIndices: %s", isQuestionCorrect, Arrays.toString(result.answersResult), Arrays.toString(result.expectedAnswersInTargetsIndices))

        // The fragment receives the overall verdict; onMark relies on result being stored just
        // above.
        questionFragment.onMark(isQuestionCorrect)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onMark(isQuestionCorrect: Boolean) {
        val question = questionFragment.question
        val targetCount = question.targetCount
        //show correct/wrong marks and select correct answers
        val correctTargetBackground: Drawable? = questionFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.drag_and_drop_image_target_correct) }
        val wrongTargetBackground: Drawable? = questionFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.drag_and_drop_image_target_wrong) }

        // answersResult and expectedAnswersInTargetsIndices are read per target and must have at
        // least targetCount entries.
        for (targetIndex in 0 until targetCount) {
            val verdictIcon = verdictIcons[targetIndex]
            val isAnswerCorrect = result.answersResult[targetIndex]

            val background: Drawable?
            val verdictIconRes: Int
            // In viewMode there is no verdict: resource 0 clears the icon and the null background
            // clears the target's colouring.
            if (viewMode) {
                background = null
                verdictIconRes = 0
            } else {
                val expectedFullContainer = expectedFullContainers[targetIndex]
                val expectedAnswerIndex: Int
                // A correct target needs no expected answer, so its expected row is made invisible
                // while keeping its space, and index -1 skips the block below.
                if (isAnswerCorrect) {
                    expectedAnswerIndex = -1
                    background = correctTargetBackground
                    verdictIconRes = R.drawable.ic_marked_correct
                    expectedFullContainer.visibility = View.INVISIBLE

                } else {
                    // The expected index is a displayed slot: it indexes draggableViews directly
                    // and is turned into an answer position through answerOrdering.
                    expectedAnswerIndex = result.expectedAnswersInTargetsIndices[targetIndex]
                    background = wrongTargetBackground
                    verdictIconRes = R.drawable.ic_marked_wrong
                    expectedFullContainer.visibility = View.VISIBLE
                }

                if (expectedAnswerIndex > -1) {
                    val expectedAnswer = expectedImages[targetIndex]
                    val answerOrderingView = question.answerOrdering
                    val realExpectedAnswerIndex = answerOrderingView[expectedAnswerIndex]
                    val realExpectedAnswer = answers[realExpectedAnswerIndex]
                    val expectedText = realExpectedAnswer.text

                    expectedTextViews[targetIndex].text = expectedText
                    // The drawable already loaded into the draggable at that slot is reused; the
                    // image is only loaded from media when that view has no drawable yet.
                    val expectedImageDrawable = draggableViews[expectedAnswerIndex].drawable
                    if (expectedImageDrawable != null) {
                        expectedAnswer.setImageDrawable(expectedImageDrawable)
                    } else {
                        val expectedAnswerMedia = realExpectedAnswer.answerMedia
                        val fragmentActivity = questionFragment.activity
                        loadImage(fragmentActivity, expectedAnswerMedia, expectedAnswer)
                    }

                    //voiceover
                    if (hasAnswerVoiceovers(question)) {
                        val gestureDetector = GestureDetector(expectedFullContainer.context, object : GestureDetector.SimpleOnGestureListener() {
                            override fun onDoubleTap(e: MotionEvent): Boolean {
                                questionFragment.playAnswerVoiceoverUsingOriginalOrder(realExpectedAnswerIndex)
                                return true
                            }

                            override fun onDown(e: MotionEvent): Boolean {
                                return true
                            }
                        })
                        // onDown returns true so this row keeps the gesture and can see the double
                        // tap.
                        expectedFullContainer.setOnTouchListener(View.OnTouchListener { _, event -> gestureDetector.onTouchEvent(event) })
                    }
                }
            }
            verdictIcon.setImageResource(verdictIconRes)
            // The drag helper supplies the state image view for each target frame; a null result
            // leaves the background unchanged.
            val targetBackgroundImage = multipleDraggableViewHelper!!.getTargetStateView(targetContainers[targetIndex])

            //set target correct / wrong background
            targetBackgroundImage?.setImageDrawable(background)
            verdictIcon.visibility = View.VISIBLE
        }
        if (!isQuestionCorrect && !viewMode) {
            expectedColumn.visibility = View.VISIBLE
        }
        // Marking ends the interaction: release is called on the drag helper only after all target
        // states have been read from it.
        multipleDraggableViewHelper!!.release()

        // Outside viewMode each of the three columns gets weight 1. weightSum 3 on tablets, where
        // smallestScreenWidthDp is at least 600, fits all three exactly.
        if (!viewMode) {
            (sourcesColumn.layoutParams as LinearLayout.LayoutParams).weight = 1f
            (targetsColumn.layoutParams as LinearLayout.LayoutParams).weight = 1f
            (expectedColumn.layoutParams as LinearLayout.LayoutParams).weight = 1f

            val resources = questionFragment.requireContext().resources
            val isTablet = resources.configuration.smallestScreenWidthDp >= 600
            // With weightSum 2.5, each weight-1 child gets 1/2.5 = 40% of the width, so three such
            // columns need 120% of the container.
            answersContainer.weightSum = if (isTablet) 3f else 2.5f

            // On phones, once the source column has been laid out, the parent of the source column
            // is scrolled sideways by half that column's width. Because isResumed reads the
            // visibility hint at mark time, a page that is not visible jumps there with no
            // animation.
            if (!isTablet) {
                val isResumed = questionFragment.userVisibleHint
                OneShotWithRedrawPreDrawListener.add(sourcesColumn, Runnable {
                    val answerColumn = sourcesColumn.parent as ViewGroup
                    // A hand-written Property lets ObjectAnimator set scrollX on the ViewGroup
                    // through the typed getter and setter.
                    val animator = ObjectAnimator.ofInt(answerColumn, object : Property<ViewGroup, Int>(Int::class.java, "scrollX") {
                        override fun get(`object`: ViewGroup): Int {
                            return `object`.scrollX
                        }

                        override fun set(`object`: ViewGroup, value: Int?) {
                            `object`.scrollX = value!!
                        }
                    }, sourcesColumn.width / 2)
                    if (!isResumed) {
                        animator.duration = 0
                    }
                    animator.start()
                })
            }
        }

        applyAutoSizingToAllTexts()
    }

    /**
     * Saves the selection as one int per answer slot holding its target index, or -1 when
     * unplaced. For example, answerCount 4 with {0→2, 3→0} is stored as [2, -1, -1, 0]. An empty
     * selection writes nothing, so any array already in the bundle stays.
     */
    fun onSaveViewState(state: Bundle): Bundle {
        val question = questionFragment.question
        if (question != null) {
            if (multipleDraggableViewHelper != null) {
                val selection = multipleDraggableViewHelper!!.selection
                val selectionSize = selection.size()
                if (selectionSize == 0) {
                    Timber.w("Skipping store due to an empty selection! Restored selection: %s", restoredSelection)
                } else {
                    val answerCount = question.answerCount
                    val outArray = IntArray(answerCount)
                    for (index in outArray.indices) {
                        outArray[index] = selection.get(index, -1)
                    }
                    state.putIntArray("multiple_answer_selection", outArray)
                }
            }
        }
        return state
    }

    /**
     * Reads view_mode from the fragment arguments, so it must run before onUpdateView and marking.
     * It rebuilds the selection from every non-negative entry keyed by its array position, so [2,
     * -1, -1, 0] gives {0→2, 3→0}.
     */
    fun onRestoreViewState(state: Bundle) {
        val arguments = questionFragment.arguments!!
        viewMode = arguments.getBoolean("view_mode")
        val inArray = state.getIntArray("multiple_answer_selection")
        if (inArray != null) {
            val selection = SparseIntArray()
            for (responseIndex in inArray.indices) {
                val originalAnswerIndex = inArray[responseIndex]
                if (originalAnswerIndex > -1) {
                    selection.put(responseIndex, originalAnswerIndex)
                }
            }
            // An array with no placed entries leaves restoredSelection untouched.
            if (selection.size() > 0) {
                this.restoredSelection = selection
            }
        }
    }

    /**
     * A target with text, an image or both shows what it has. A target with neither hides both its
     * target row and its expected row, which is how unused targets disappear.
     */
    fun processTarget(target: Target, targetIndex: Int) {
        val targetText = target.text
        val targetMedia = target.image
        val hasTargetText = !TextUtils.isEmpty(targetText)
        val hasTargetMedia = !TextUtils.isEmpty(targetMedia)
        if (hasTargetText || hasTargetMedia) {
            val targetTextView = targetTextViews[targetIndex]
            if (hasTargetText) { //Show target text
                targetTextView.text = targetText
            }
            if (hasTargetMedia) { //Show target image
                val targetImageView = targetImages[targetIndex]
                loadTargetImage(targetMedia, targetImageView)
            }
        } else {
            //Hide target block ViewGroup and expected answer block ViewGroup
            hideViewAt(targetFullContainers, targetIndex)
            hideViewAt(expectedFullContainers, targetIndex)
        }
    }

    /**
     * Loads the target image with rounded corners and an inset, using the corner radius and margin
     * from the dimension resources. It needs a non-null activity.
     */
    fun loadTargetImage(targetMedia: String, targetImageView: ImageView) {
        val activity: Activity = questionFragment.activity!!
        val resources = activity.resources
        val imageCornerRadius = resources.getDimensionPixelSize(R.dimen.drag_and_drop_image_answer_inner_corner_radius)
        val imageMargin = resources.getDimensionPixelSize(R.dimen.drag_and_drop_image_answer_inner_margin)
        val imageUri = AssetUtils.getImageAssetUriSafely(targetMedia, activity)
        Picasso.with(activity).load(imageUri).transform(RoundedTransformation(imageCornerRadius, imageMargin)).into(targetImageView)
    }


    /**
     * Loads the answer image into both the draggable and its static copy at the given slot. An
     * answer with no media hides that slot entirely, and its text is then never set.
     */
    fun bindAnswer(answer: Answer, activity: FragmentActivity?, originalAnswerIndex: Int) {
        val answerMedia = answer.answerMedia
        if (!TextUtils.isEmpty(answerMedia)) {
            val draggableImageView = draggableViews[originalAnswerIndex]
            val staticAnswerView = staticAnswerViews[originalAnswerIndex]
            loadImage(activity, answerMedia, draggableImageView)
            loadImage(activity, answerMedia, staticAnswerView)

            val answerText = answer.text
            val answerTextView = answerTextViews[originalAnswerIndex]
            if (!TextUtils.isEmpty(answerText)) {
                answerTextView.text = answerText
            }
        } else {
            hideViewAt(sourceFullContainers, originalAnswerIndex)
        }
    }

    /**
     * Resolves the media name to an image asset URI and loads it into the view asynchronously with
     * Picasso.
     */
    fun loadImage(activity: FragmentActivity?, answerMedia: String, draggableImageView: ImageView) {
        val secureUri = AssetUtils.getImageAssetUriSafely(answerMedia, activity)
        Picasso.with(activity).load(secureUri).into(draggableImageView)
    }

    /**
     * GONE removes the view from layout, so the remaining rows close up.
     */
    fun hideViewAt(list: List<View>, imageIndex: Int) {
        val allImages = list
        val imageToHide = allImages[imageIndex]
        imageToHide.visibility = View.GONE
    }

    /**
     * When an answer lands on a target, the target's own image is hidden but keeps its space, and
     * the fragment re-checks whether marking is possible.
     */
    override fun onItemAddedToTarget(targetIndex: Int) {
        targetImages[targetIndex].visibility = View.INVISIBLE
        questionFragment.notifyCanMark()
    }

    /**
     * When an answer leaves a target, the target's image is shown again.
     */
    override fun onItemRemovedFromTarget(targetIndex: Int) {
        targetImages[targetIndex].visibility = View.VISIBLE
        questionFragment.notifyCanMark()
    }

    companion object {
        @JvmStatic
        fun hasAnswerVoiceovers(question: TheoryQuestion): Boolean {
            return !TextUtils.isEmpty(question.answer1.text)
         }

        @JvmStatic
        fun hasTargetVoiceovers(question: TheoryQuestion): Boolean {
            return !hasAnswerVoiceovers(question) && !TextUtils.isEmpty(question.target1.text)
        }
    }
}
