/*
 * Shows a FragmentViewModel-driven screen as a bottom sheet dialog that opens at full screen
 * height. newInstance packs a serializable FragmentSpec and a finishOnDismiss flag into the
 * arguments. onCreate rebuilds the view model from the spec, onCreateView inflates and binds the
 * layout, and onActivityCreated then looks up the sheet's BottomSheetBehavior from the binding
 * root's parent. Hiding the sheet dismisses the dialog, and dismissal can also finish the host
 * activity. The binding field links onCreateView to onActivityCreated, so onCreateView must run
 * first.
 */
package app.fragment

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import im.twogo.godroid.ui.common.FragmentViewModel

open class PurchaseDialogFactory<F : FragmentViewModel<BottomSheetDialogFragment>> : BottomSheetDialogFragment() {
    private lateinit var viewModel: F
    /**
     * Null until onActivityCreated finds the behavior of the sheet container.
     */
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    lateinit var injector: FragmentSpec<F>
    /**
     * Written in onCreateView and read with !! in onActivityCreated.
     */
    var binding: ViewDataBinding? = null

    fun getViewModel(): F {
        return viewModel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val binding = this.binding!!
        // The binding root sits inside the dialog's sheet container, and BottomSheetBehavior.from
        // needs that container, throwing IllegalArgumentException if its layout params carry no
        // BottomSheetBehavior.
        val parent = binding.root.parent
        if (parent == null) {
            throw NullPointerException("null cannot be cast to non-null type android.view.View")
        } else {
            val behavior = BottomSheetBehavior.from(parent as View)
            this.bottomSheetBehavior = behavior
            // A peek height equal to the full display height, e.g. 2340 px on a 2340 px tall
            // screen, makes the collapsed state show the whole sheet.
            behavior?.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels)
            val attachedBehavior = this.bottomSheetBehavior
            if (attachedBehavior != null) {
                // Dismiss the dialog once the sheet is hidden (state 5).
                val onBottomSheetStateChanged = object : com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (5 == newState) {
                            this@PurchaseDialogFactory.dismissAllowingStateLoss()
                        }
                    }
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                }

                // Ensure it is only added once; addBottomSheetCallback ignores a callback already added.
                attachedBehavior.addBottomSheetCallback(onBottomSheetStateChanged)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        getViewModel().handleActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps the view model across configuration changes, so it is
        // created in onCreate and detached in onDestroy once per instance.
        retainInstance = true
        val binderObject = arguments?.getSerializable("fragmentBindingInjector")
        if (binderObject == null) {
            throw NullPointerException("null cannot be cast to non-null type im.twogo.godroid.ui.common.BottomSheetFragmentBindingInjector<F of im.twogo.godroid.ui.common.ViewModelBottomSheetFragment>")
        }
        val binder = binderObject as FragmentSpec<F>
        this.injector = binder
        this.viewModel = binder.createViewModel(this)
        getViewModel().onHide()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.binding = this.injector.createBinding(inflater, container, getViewModel())
        getViewModel().initBinding()
        this.binding!!.setVariable(24, (getViewModel() as? Any))
        // The minimum height matches the peek height set in onActivityCreated, so the content
        // fills the sheet even when the layout is short.
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        (this.binding!!.root as View).minimumHeight = screenHeight
        return this.binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        getViewModel().detachFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getViewModel().onShow()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The flag defaults to false, so a fragment made without newInstance never finishes its
        // activity on dismiss.
        if (arguments?.getBoolean("finishOnDismiss", false) == true) {
            activity?.finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        getViewModel().handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        getViewModel()
    }

    companion object {
        @JvmStatic
        fun <F : FragmentViewModel<BottomSheetDialogFragment>, B : FragmentSpec<F>> newInstance(injector: B, finishOnDismiss: Boolean): PurchaseDialogFactory<F> {
            val fragment = PurchaseDialogFactory<F>()
            fragment.arguments = Bundle().apply {
                putSerializable("fragmentBindingInjector", injector)
                putBoolean("finishOnDismiss", finishOnDismiss)
            }
            return fragment
        }
    }
}
