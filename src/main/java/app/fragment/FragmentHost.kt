/*
 * Hosts a screen whose behaviour lives in a FragmentViewModel. newInstance stores a serializable
 * ViewModelSpec and an optional title in the arguments. onCreate reads the spec back to build the
 * view model, and onCreateView has the spec inflate a data binding tied to that model. Activity
 * results, permission results and view and fragment destruction are forwarded to the view model.
 * The view model is set in onCreate, so each other callback relies on onCreate having run first.
 */
package app.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fragments.GoFragment
import im.twogo.godroid.ui.common.FragmentViewModel

open class FragmentHost<F : FragmentViewModel<*>> : GoFragment {
    /**
     * Set once in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: F
    lateinit var injector: ViewModelSpec<F>

    /**
     * A no-argument constructor lets the framework recreate the fragment, whose state then comes
     * back only through the arguments bundle.
     */
    constructor()

    companion object {
        @JvmStatic
        fun <F : FragmentViewModel<*>, B : ViewModelSpec<F>> newInstance(injector: B): FragmentHost<F> {
            return newInstance(injector, null)
        }

        fun <F : FragmentViewModel<*>, B : ViewModelSpec<F>> newInstance(
            injector: B,
            title: CharSequence?
        ): FragmentHost<F> {
            val fragment = FragmentHost<F>()
            fragment.arguments = Bundle().apply {
                putSerializable("fragmentBindingInjector", injector)
                putCharSequence("title", title)
            }
            return fragment
        }
    }

    fun getViewModel(): F {
        return viewModel
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        getViewModel().handleActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance keeps this object, and so its view model, across configuration
        // changes, so onCreate and onDestroy run once for its whole life.
        retainInstance = true
        val binderObject = arguments?.getSerializable("fragmentBindingInjector")
        if (binderObject == null) {
            throw NullPointerException("null cannot be cast to non-null type im.twogo.godroid.ui.common.FragmentBindingInjector<F of im.twogo.godroid.ui.common.ViewModelFragment>")
        }
        val binder = binderObject as ViewModelSpec<F>
        this.injector = binder
        this.viewModel = binder.createViewModel(this)
        getViewModel().onHide()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = this.injector.createBinding(inflater, container, getViewModel())
        getViewModel().initBinding()
        binding.setVariable(24, (getViewModel() as? Any))
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        getViewModel().detachFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getViewModel().onShow()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        getViewModel().handlePermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        val title: CharSequence? = arguments?.getCharSequence("title")
        // A null or blank title, for example "  ", leaves the activity title unchanged.
        if (title != null && !title.isBlank()) {
            activity?.setTitle(title)
        }
        getViewModel()
    }
}
