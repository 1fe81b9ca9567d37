/*
 * Lists the question book's categories, headed by an extra All row that totals every category's
 * question counts, and opens the question activity for the tapped one. A loader builds the merged
 * cursor and the adapter made in onCreate shows it; onItemClick reads the category name from that
 * same cursor at the clicked position. While the activity is resumed, a ShakeMonitor on the
 * accelerometer waits for a shake. A shake opens a dialog whose listener, set in onAttachFragment,
 * resets saved book positions. The help menu item shows a dialog and logs an event.
 */
package uk.co.dalsanor.constructionskillsbase

import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.MergeCursor
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import java.lang.ref.WeakReference
import java.util.Locale

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R
import uk.co.dalsanor.constructionskillsbase.telemetry.logHelpEvent
import uk.co.dalsanor.constructionskillsbase.telemetry.logNavigationEvent
import uk.co.dalsanor.constructionskillsbase.util.CITBNavUtils
import uk.co.dalsanor.imagitechlibrary.PreferenceUtils
import uk.co.dalsanor.imagitechlibrary.util.HelpDialogUtils
import uk.co.dalsanor.mathete.bookpositionpersister.BookPositionPersister

class BookCategoryActivity : AppCompatActivity(), AdapterView.OnItemClickListener {

    companion object {
    }

    /**
     * Created in onCreate and used with !! afterwards; its cursor is what onItemClick reads and
     * onDestroy closes.
     */
    private var adapter: CategoriesAdapter? = null

    private lateinit var shakeMonitor: ShakeMonitor
    private var sensMgr: SensorManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_category)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The adapter starts with no cursor and maps the category_name column to text1; the same
        // adapter is handed to the swipe listener and to the loader callbacks.
        with(this.findViewById<ListView>(android.R.id.list)) {
            this@BookCategoryActivity.adapter = CategoriesAdapter(
                this@BookCategoryActivity,
                R.layout.list_item_single_choice_category,
                null,
                arrayOf("category_name"),
                intArrayOf(android.R.id.text1), 0
            )
            setAdapter(this@BookCategoryActivity.adapter)
            setOnTouchListener(
                CategoriesListOnSwipeTouchListener(
                    this@BookCategoryActivity,
                    this,
                    this@BookCategoryActivity.adapter
                )
            )
            setOnItemClickListener(this@BookCategoryActivity)
        }

        with(LoaderManager.getInstance(this)) {
            // Loader 0 is set up only when no loader is running; the cursor it yields comes from
            // BookCategoriesCursorLoader.
            if (!hasRunningLoaders()) {
                initLoader(
                    0, null, BookCategoriesCursorLoaderCallbacks(
                        this@BookCategoryActivity,
                        adapter
                    )
                )
            }
        }

        sensMgr = ContextCompat.getSystemService(this, SensorManager::class.java)
        shakeMonitor = ShakeMonitor()
        // The monitor is switched off before the dialog is shown, so further shakes raise no
        // second dialog; nothing in this activity turns it back on, so onResume does not
        // re-register it either.
        shakeMonitor.listener = object : ShakeMonitor.OnShakeListener {
            override fun onShake() {
                shakeMonitor.isListening = false
                ResetSavedPagesDialogFragment().show(supportFragmentManager, "reset_saved_book_pages")
            }
        }

    }

    override fun onPause() {
        super.onPause()
        sensMgr!!.unregisterListener(shakeMonitor)
    }

    override fun onResume() {
        super.onResume()
        // Devices without an accelerometer get no shake detection; registering here pairs with the
        // unregister in onPause, so events stop while the activity is hidden.
        val sensor = sensMgr!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        if (sensor != null) {
            if (shakeMonitor.isListening) {
                sensMgr!!.registerListener(shakeMonitor, sensor, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.question_book, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        return when (item.itemId) {
            android.R.id.home -> {
                CITBNavUtils.navigateToHome(this)
                true
            }
            R.id.menu_help -> {
                HelpDialogUtils.show(
                    this,
                    R.string.help_title,
                    R.string.help_question_book,
                    R.string.close_button
                )
                logHelpEvent("book_by_category")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a cursor the loader actually delivered is closed; with none, nothing happens.
        adapter!!.cursor?.close()
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        with(Intent(this, VariantConfig.getQuestionActivityClass())) {
            val c = adapter!!.cursor
            // List positions equal cursor rows because the merged cursor puts the All row first:
            // position 0 is All, position 1 the first real category.
            c.moveToPosition(position)
            val category = c.getString(c.getColumnIndex("category_name"))
            putExtra("categories", arrayOf(category))
            putExtra("selection_type", "question_book_view")
            startActivity(this)
            // For example, "Health and Safety" gives "question_book_health_and_safety", while All
            // or a null name gives plain "question_book".
            val event = if (category == null || category == "All") {
                "question_book"
            } else {
                "question_book_${category.toLowerCase(Locale.US).replace(" ", "_")}"
            }
            this@BookCategoryActivity.logNavigationEvent(event, "question_book")
        }
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        when (fragment) {
            is ResetSavedPagesDialogFragment -> {
                // Setting the listener on attach means a dialog restored by the fragment manager
                // after recreation gets it again before its positive button can be pressed.
                fragment.listener = object
                    : ResetSavedPagesDialogFragment.ResetDataListener {
                    override fun onResetData() {
                        BookPositionPersister(PreferenceUtils.getSharedPreference(this@BookCategoryActivity)).reset()
                    }
                }
            }
        }
    }

    class BookCategoriesCursorLoaderCallbacks(
        context: BookCategoryActivity,
        adapter: CategoriesAdapter?
    ) : CategoriesCursorLoaderCallbacks(context, adapter) {

        /**
         * Held weakly so the callbacks do not keep a destroyed activity alive; get() can return
         * null, which is passed on as the loader's context.
         */
        private val act: WeakReference<BookCategoryActivity> = WeakReference(context)

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
            return BookCategoriesCursorLoader(act.get())
        }

        class BookCategoriesCursorLoader(context: BookCategoryActivity?) :
            CategoriesCursorLoader(context) {

            override fun loadInBackground(): Cursor {

                // Sums total_questions and viewed_questions over every category row; rows of 40/10
                // and 60/5 give an All row of 100 total and 15 viewed.
                val superCursor = super.loadInBackground()!!
                val columnNames = superCursor.columnNames

                var totalQuestions = 0
                var viewedQuestions = 0
                superCursor.moveToFirst()
                do {
                    totalQuestions += superCursor.getInt(superCursor.getColumnIndex("total_questions"))
                    viewedQuestions += superCursor.getInt(superCursor.getColumnIndex("viewed_questions"))
                } while (superCursor.moveToNext())

                // Extra "All" row placed before the real categories
                val allCursor = MatrixCursor(columnNames, 1)
                // Row values fill the columns in columnNames order, so these five values line up
                // only when the base cursor's second column is the category name and its fourth
                // and fifth are the two counts.
                allCursor.newRow()
                    .add(String.format(Locale.US, "%d", -1))
                    .add("All")
                    .add(String.format(Locale.US, "%d", 7))
                    .add(totalQuestions)
                    .add(viewedQuestions)
                return MergeCursor(arrayOf(allCursor, superCursor))

            }
        }
    }

}
