/*
 * A picker field that lets the user choose one TaggedValue from an adapter in a single-choice
 * dialog and shows the chosen label inside a bubble. init inflates the layout, binds the child
 * views and makes the bubble open the dialog. A chosen row goes through onItemSet, which stores
 * the item, shows its label and sets the validation state, and setValidationState then recolours
 * the bubble. The progress bar and the action icon share one container, which stays visible while
 * either of the two flags below is true. Text entry hooks from ValidatorView are left empty,
 * because the field's text is only the label of the chosen item.
 */
package views.validator

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core2.AppUtils2
import app.core2.TaggedValue
import im.twogo.gomatch.R

class GoMatchSpinnerValidatorView : ValidatorView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Bound in init from the inflated layout, so every method that touches these views needs init
     * to have run first.
     */
    lateinit var bubbleLayout: ViewGroup
    lateinit var titleTextView: TextView
    lateinit var contentTextView: TextView
    lateinit var messageTextView: TextView
    lateinit var progressBar: ProgressBar
    lateinit var actionIcon: ImageView
    lateinit var validationLayout: ViewGroup

    /**
     * These flags remember the last visibility given to the progress bar and the action icon, so
     * either setter can work out whether their shared container must stay shown.
     */
    private var progressBarShouldBeVisible: Boolean = false
    private var actionIconShouldBeVisible: Boolean = false

    var adapter: ArrayAdapter<TaggedValue>? = null
        set(value) {
            field = value
        }
    /**
     * Changed only through onItemSet; it holds null whenever the field shows no valid choice.
     */
    var item: TaggedValue? = null
        private set

    /**
     * The container is shown while at least one of the two flags is true; for example, hiding the
     * progress bar while the action icon flag is true leaves the container visible.
     */
    private fun setProgressBarVisibilityInternal(visibility: Int) {
        progressBar.visibility = visibility
        progressBarShouldBeVisible = (visibility == View.VISIBLE)
        validationLayout.visibility = if (actionIconShouldBeVisible || progressBarShouldBeVisible) View.VISIBLE else View.GONE
    }

    /**
     * Nothing opens when no adapter has been set.
     */
    private fun showSpinner() {
        val adapter = adapter
        adapter?.let {
            AlertDialog.Builder(context).run {
                setTitle(spinnerTitle)
                setNegativeButton(android.R.string.cancel, null)
                // The pre-checked row comes from ArrayAdapter.getPosition, which returns -1 when
                // the current item is not in the list, so no row is checked. Inside run, `this` is
                // the AlertDialog.Builder, which is why the view's adapter is reached through the
                // labelled this.
                setSingleChoiceItems(adapter, adapter.getPosition(item)) { di, index ->
                    onItemSet(this@GoMatchSpinnerValidatorView.adapter!!.getItem(index))
                    // The dialog is dismissed right after a pick, so each tap sets exactly one
                    // item.
                    di.dismiss()
                }
                show()
            }
        }
    }

    /**
     * Accepts an item only when both its trimmed label and its trimmed key pass
     * AppUtils2.isNotEmpty. For example, an item with label "  " clears the text, stores null and
     * resets the state to NONE instead of VALIDATED_TRUE.
     */
    fun onItemSet(item: TaggedValue?) {
        if (item != null && AppUtils2.isNotEmpty(item.label.trim()) && AppUtils2.isNotEmpty(item.key.trim())) {
            contentTextView.text = item.label
            this.item = item
            setValidationState(ValidationState.VALIDATED_TRUE, null)
        } else {
            contentTextView.text = ""
            this.item = null
            setValidationState(ValidationState.NONE, null)
        }
    }

    override fun forceValidate() { /* ignore */ }
    override fun isFieldFocused(): Boolean {
        return false
    }
    override fun validateText(text: String?) { /* ignore */ }

    override fun setMessageTextAppearance(resId: Int) { /* ignore */ }

    /**
     * Returns the shown label, not the item's key; use item to get the key.
     */
    override fun getText(): String {
        return contentTextView.text.toString()
    }

    /**
     * The superclass init runs first, because hint below is read from it.
     */
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with this view as its parent, so the findViewById calls that
        // follow resolve its children.
        inflater.inflate(R.layout.view_gomatch_spinner_validator, this)
        bubbleLayout = findViewById(R.id.spinner_validation_validating_bubble_layout) as ViewGroup
        titleTextView = findViewById(R.id.spinner_validation_validating_inlineTitleView) as TextView
        contentTextView = findViewById(R.id.spinner_validation_validating_inlineContentView) as TextView
        messageTextView = findViewById(R.id.spinner_validation_validationInformationTextView) as TextView
        progressBar = findViewById(R.id.spinner_validation_progressBar) as ProgressBar
        actionIcon = findViewById(R.id.spinner_validation_errorStateImageView) as ImageView
        validationLayout = findViewById(R.id.spinner_validation_validating_progress_layout) as ViewGroup
        // Starts out empty until an item is set.
        contentTextView.text = ""

        // When there is no hint, the title keeps whatever text the layout gives it.
        if (AppUtils2.isNotEmpty(hint)) {
            titleTextView.text = hint
        }

        // set up bubble
        (bubbleLayout as View).isClickable = true
        (bubbleLayout as View).setOnClickListener {
            showSpinner()
        }
    }

    /**
     * Disabling the bubble as well stops taps on it from opening the dialog.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        bubbleLayout.isEnabled = enabled
    }

    override fun setMessageText(text: String?) {
        messageTextView.text = text
    }

    override fun setMessageTextVisibility(visibility: Int) {
        messageTextView.visibility = visibility
    }

    override fun setProgressBarVisibility(visibility: Int) {
        setProgressBarVisibilityInternal(View.INVISIBLE)
    }

    override fun setResultImageOnClickListener(listener: View.OnClickListener) {
        actionIcon.setOnClickListener(listener)
    }

    /**
     * Only the disabled image resource shows the action icon. 0, the valid image and any other id
     * all hide it.
     */
    override fun setResultImageResource(resId: Int) {
        val visibility = when (resId) {
            0, R.drawable.signup_valid -> View.GONE
            R.drawable.validator_view_disabled_image_resource -> View.VISIBLE
            else -> View.GONE
        }
        actionIcon.visibility = visibility
        actionIconShouldBeVisible = (visibility == View.VISIBLE)
        // Recomputed together with the progress flag, so a hidden icon does not hide a progress
        // bar that is still visible.
        validationLayout.visibility = if (actionIconShouldBeVisible || progressBarShouldBeVisible) View.VISIBLE else View.GONE
    }

    override fun setText(text: String?) {
        contentTextView.text = text
    }

    /**
     * Goes through onItemSet, so the same check on the label and key applies.
     */
    fun setItem(item: TaggedValue?) {
        onItemSet(item)
    }

    /**
     * The superclass state update runs first. Only VALIDATED_FALSE switches the bubble to the
     * error background, and every other state restores the normal one.
     */
    override fun setValidationState(state: ValidationState, errorMessage: String?) {
        super.setValidationState(state, errorMessage)
        when (state) {
            ValidationState.NONE, ValidationState.VALIDATING, ValidationState.VALIDATED_TRUE -> {
                (bubbleLayout as View).setBackgroundResource(R.drawable.validation_bubble_background)
            }
            ValidationState.VALIDATED_FALSE -> {
                (bubbleLayout as View).setBackgroundResource(R.drawable.validation_bubble_background_error)
            }
        }
    }
}
