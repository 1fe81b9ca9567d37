/*
 * Builds a confirmation dialog for resetting saved book pages from a custom layout. The layout's
 * own positive and negative buttons both dismiss it, and the positive one first calls the
 * host-supplied listener.
 */
package uk.co.dalsanor.constructionskillsbase

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import uk.co.citb.dalsanor.gt200.android.vy19.plus.R

class ResetSavedPagesDialogFragment : DialogFragment() {

    interface ResetDataListener {
        fun onResetData()
    }

    /**
     * Must be assigned before the positive button is pressed; BookCategoryActivity does this in
     * onAttachFragment, and an unassigned lateinit throws on access.
     */
    lateinit var listener: ResetDataListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val contentView =
            LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_reset_saved_book_pages, null, false)

        contentView.findViewById<View>(R.id.button_positive)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The positive button tells the listener to reset before dismissing; allowing
                    // state loss avoids an exception when the click arrives after state is saved.
                    listener.onResetData()
                    dismissAllowingStateLoss()
                }
            })

        contentView.findViewById<View>(R.id.button_negative)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismissAllowingStateLoss()
                }
            })

        // The builder gets only the custom view, with no title or builder buttons, so the layout's
        // two buttons are the only actions.
        val alertBuilder = AlertDialog.Builder(
            requireContext()
        )
            .setView(contentView)

        return alertBuilder.create()

    }

}
