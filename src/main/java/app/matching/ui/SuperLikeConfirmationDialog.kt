/*
 * Shows a bottom sheet that confirms a super-like purchase, with a message built from the
 * numberOfSuperLikes argument. When it closes, it ends the host activity. onCreateView inflates
 * the binding that later steps read. onActivityCreated takes the sheet behavior from the root's
 * parent. The show listener from onCreateDialog then stretches the root to the display height and
 * expands the sheet. Closing by either button, by swiping the sheet hidden or by any other path
 * reaches onDismiss, which finishes the activity.
 */
package app.matching.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.databinding.OrderConfirmationBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import im.twogo.gomatch.R

class SuperLikeConfirmationDialog : BottomSheetDialogFragment() {

    /**
     * Set in onActivityCreated; until then expandSheet skips the expand step.
     */
    private var behavior: BottomSheetBehavior<*>? = null
    private var binding: OrderConfirmationBinding? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The behavior belongs to the sheet container that wraps the inflated root, so
        // onCreateView must already have set the binding.
        val sheet = BottomSheetBehavior.from<View>(binding!!.root.parent as View)
        // Setting the peek height to the display height makes even the collapsed state show the
        // whole sheet.
        sheet.peekHeight = Resources.getSystem().displayMetrics.heightPixels

        sheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissAllowingStateLoss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        behavior = sheet
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { di -> expandSheet(di) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val b = OrderConfirmationBinding.inflate(inflater, container, false)
        binding = b

        b.messageView.text = getString(
            R.string.purchase_super_like_order_confirmation_message,
            arguments!!.getInt("numberOfSuperLikes")
        )

        b.closeButton.setOnClickListener {
            onDismissButtonClick(it)
        }

        b.confirmButton.setOnClickListener {
            onCancelButtonClick(it)
        }

        b.root.minimumHeight = Resources.getSystem().displayMetrics.heightPixels
        return b.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        activity?.finish()
    }

    private fun expandSheet(di: DialogInterface) {
        val root = binding!!.root
        val layoutParams = root.layoutParams
        layoutParams?.height = Resources.getSystem().displayMetrics.heightPixels
        root.layoutParams = layoutParams
        behavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onDismissButtonClick(view: View) {
        dismiss()
    }

    private fun onCancelButtonClick(view: View) {
        dismiss()
    }
}
