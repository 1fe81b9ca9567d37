/*
 * Prints the practice results shown in a QuestionActivity as one bitmap. It finds the added
 * PracticeReportContainerFragment and its OverviewSubscreen child, then reads the SessionScore
 * from that child's arguments. Off screen, it builds and lays out three views: a title copied from
 * the on-screen verdict and score, the exam results form, and a list of category scores. These are
 * drawn stacked onto a canvas and passed to PrintHelper. Each missing fragment, view or score ends
 * the call quietly.
 */
package uk.co.dalsanor.constructionskillsbase.questions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import androidx.print.PrintHelper

import kotlin.math.max

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R

class ResultsPrinter {
    @Throws(OutOfMemoryError::class)
    fun printResults(questionActivity: QuestionActivity) {
        questionActivity.apply {
            val resultsFragment = supportFragmentManager
                .fragments
                .firstOrNull {
                    it is PracticeReportContainerFragment && it.isAdded
                }.let {
                    // firstOrNull yields a plain Fragment?, so the cast lets the code below use
                    // the container's members.
                    it as PracticeReportContainerFragment?
                } ?: return

            val overviewFragment = resultsFragment.childFragmentManager
                .fragments
                .firstOrNull { it is OverviewSubscreen } ?: return

            // Render category scores to separate view.
            val footerView = FrameLayout(this)
            val listView = ListView(overviewFragment.requireContext())

            // The score is read from the overview fragment's arguments, not from its saved-state
            // field.
            overviewFragment.arguments?.getParcelable<SessionScore>("session_score")?.let { sessionScore ->
                listView.apply {
                    adapter = CategoryScoreAdapter(
                        questionActivity,
                        R.layout.list_item_category_score_print,
                        R.id.category_name,
                        sessionScore.categoryScoreList
                    )
                }

                // LayoutParams
                val scoreLayout = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val r = this.resources
                // Converts 24 dp to pixels; at a density of 2.0 this gives 48 px of side margin.
                val scorePadding =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24F, r.displayMetrics).toInt()

                scoreLayout.marginStart = scorePadding
                scoreLayout.marginEnd = scorePadding

                listView.layoutParams = scoreLayout

                // The list is sized to the on-screen overview's width, so printing before that
                // view is measured yields a width of zero.
                val scoreWidth = overviewFragment.view?.measuredWidth ?: return

                footerView.addView(listView)
                footerView.measure(
                    View.MeasureSpec.makeMeasureSpec(scoreWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(268435456, View.MeasureSpec.AT_MOST)
                )
                footerView.layout(0, 0, footerView.measuredWidth, footerView.measuredHeight)

                // Find results container on screen.
                val containerView = resultsFragment.view?.findViewById<View>(R.id.results_container)
                    ?: return

                // Render exam results form to add to bitmap.
                val inflater = LayoutInflater.from(this)
                // The overview view is only a parent for layout params, since inflate does not
                // attach to it; the earlier width lookup already returned when that view was null.
                val dummyContainer = overviewFragment.view as ViewGroup
                val examForm = inflater.inflate(R.layout.exam_results_form, dummyContainer, false)

                val examWidth = overviewFragment.view?.measuredWidth ?: return

                // The form is measured only after this call, so its size reflects what the call
                // put into it.
                BasicResultsFragment.createUserDetailsForm(examForm, this)

                val link = examForm.findViewById<TextView>(R.id.extraText)

                // The replacement is case-sensitive and only applies when the extra text is
                // visible.
                if (link != null && link.visibility == View.VISIBLE) {
                    link.text = link.text.toString().replace(
                        "To book a test please visit the booking website.",
                        "To book a test please visit https://booking.example/book-a-test/",
                        false
                    )
                }

                // Width may shrink below the overview width, while height is unbounded so the
                // whole form is measured.
                examForm.measure(
                    View.MeasureSpec.makeMeasureSpec(examWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                examForm.layout(0, 0, examForm.measuredWidth, examForm.measuredHeight)

                // Render title to bitmap.
                val titleView = TextView(this)

                val verdict = containerView.findViewById<TextView>(R.id.results_verdict)!!
                val text = verdict.text
                val score = containerView.findViewById<TextView>(R.id.results_score).text

                titleView.apply {
                    this.text = "$text - $score"
                    // GradientDrawable's color getter needs API 24, so older devices or other
                    // drawables reuse the container's own drawable after mutate; the new
                    // GradientDrawable copies only the color.
                    this.background = containerView.background.let {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && it is GradientDrawable) {
                            GradientDrawable().apply { color = it.color }
                        } else {
                            it.mutate()
                        }
                    }
                    setTextColor(verdict.textColors)
                    setTypeface(null, Typeface.BOLD)
                    // The getter returns pixels but the setter takes sp, so a 48 px verdict gives
                    // a 24 sp title.
                    textSize = verdict.textSize / 2
                    gravity = Gravity.CENTER
                }

                // The title takes the on-screen container's exact width.
                titleView.measure(
                    View.MeasureSpec.makeMeasureSpec(containerView.measuredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                titleView.layout(0, 0, titleView.measuredWidth, titleView.measuredHeight)

                // Bitmap is at least 1984 x 3012, title is drawn 248 px from the top.
                val bmpWidth = max(titleView.measuredWidth, 1984)
                // For example, a 100 px title, 1500 px form and 800 px list sum with the 248 px
                // offset to 2648, so the height becomes 3012.
                val bmpHeight = max(titleView.measuredHeight + 248 + examForm.measuredHeight + footerView.measuredHeight, 3012)

                // Render results view (plus category scores) to bitmap.
                val titlePosX = (bmpWidth - titleView.measuredWidth) / 2f
                val titlePosY = 248f

                var bitmap: Bitmap? = null
                try {
                    bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    canvas.save()
                    // The translations add up because no restore happens between saves; the form
                    // is drawn below the title and the list below the form, and both keep the
                    // title's horizontal offset.
                    canvas.translate(titlePosX, titlePosY)
                    titleView.draw(canvas)

                    canvas.save()
                    canvas.translate(0F, titleView.measuredHeight.toFloat())
                    examForm.draw(canvas)

                    canvas.save()
                    canvas.translate(0F, examForm.measuredHeight.toFloat())
                    footerView.draw(canvas)

                    // Three restores match the three saves above.
                    canvas.restore()
                    canvas.restore()
                    canvas.restore()

                    val printHelper = PrintHelper(questionActivity)
                    // Fit mode scales the whole tall bitmap onto the page.
                    printHelper.scaleMode = PrintHelper.SCALE_MODE_FIT
                    printHelper.orientation = PrintHelper.ORIENTATION_PORTRAIT

                    val jobName = "HSE Results"
                    // The print framework draws the bitmap later, when it writes the job, so the
                    // job's finish callback releases its pixels.
                    val printed = bitmap
                    printHelper.printBitmap(jobName, printed) { printed?.recycle() }
                    bitmap = null
                } finally {
                    // Runs when printing throws before the job took the bitmap, so its pixels are
                    // released.
                    bitmap?.recycle()
                }
            }
        }
    }
}
