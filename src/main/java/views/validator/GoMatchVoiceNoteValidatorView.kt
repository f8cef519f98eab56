/*
 * A voice note field that holds no text and instead hands taps on its bubble or chevron to a
 * stored click listener. init inflates the layout, binds the views and connects both taps to
 * clickListener. setOnClickListener is overridden so that it stores the listener rather than
 * attaching it to the view itself. setResultImageResource chooses between the action icon and the
 * chevron, and three flags decide whether their shared container is shown.
 */
package views.validator

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.core2.AppUtils2
import im.twogo.gomatch.R

class GoMatchVoiceNoteValidatorView : ValidatorView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    lateinit var bubbleLayout: ViewGroup
    lateinit var titleTextView: TextView
    lateinit var messageTextView: TextView
    lateinit var progressBar: ProgressBar
    lateinit var actionIcon: ImageView
    lateinit var validationLayout: ViewGroup

    private var progressBarShouldBeVisible: Boolean = false
    private var actionIconShouldBeVisible: Boolean = false
    /**
     * Set through the overridden setOnClickListener and called from both the bubble and the
     * chevron taps.
     */
    var clickListener : OnClickListener? = null
    /**
     * Tracked alongside the other two flags, because the chevron shares the container with the
     * progress bar and the action icon.
     */
    private var chevronIconShouldBeVisible : Boolean = false
    lateinit var chevronIcon: ImageView

    /**
     * The container stays visible while any one of the three flags is true.
     */
    private fun setProgressBarVisibilityInternal(visibility: Int) {
        progressBar.visibility = visibility
        progressBarShouldBeVisible = (visibility == View.VISIBLE)
        validationLayout.visibility = if (actionIconShouldBeVisible || progressBarShouldBeVisible || chevronIconShouldBeVisible) View.VISIBLE else View.GONE
    }

    /**
     * Forcing validation always marks the field valid, since it has no content to check.
     */
    override fun forceValidate() {
        setValidationState(ValidationState.VALIDATED_TRUE, null)
    }

    /**
     * The superclass init runs before hint is read.
     */
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated into this view, so the findViewById calls that follow find its
        // children.
        inflater.inflate(R.layout.view_gomatch_voice_note_validator, this)
        bubbleLayout = findViewById(R.id.voice_note_validation_validating_bubble_layout) as ViewGroup
        titleTextView = findViewById(R.id.voice_note_validation_validating_inlineTitleView) as TextView
        messageTextView = findViewById(R.id.voice_note_validation_validationInformationTextView) as TextView
        progressBar = findViewById(R.id.voice_note_validation_progressBar) as ProgressBar
        actionIcon = findViewById(R.id.voice_note_validation_errorStateImageView) as ImageView
        validationLayout = findViewById(R.id.voice_note_validation_validating_progress_layout) as ViewGroup
        chevronIcon = findViewById(R.id.voice_note_validation_chevronImageView) as ImageView

        if (AppUtils2.isNotEmpty(hint)) {
            titleTextView.text = hint
        }

        // set up bubble
        (bubbleLayout as View).isClickable = true
        (bubbleLayout as View).setOnClickListener {
            clickListener?.onClick(this)
        }
        // The chevron fires the same listener, so both taps behave the same way.
        chevronIcon.setOnClickListener {
            clickListener?.onClick(this)
        }
    }

    /**
     * A disabled bubble stops passing taps on to clickListener.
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

    /**
     * Storing the listener here means taps on other parts of this view never reach it; only the
     * bubble and the chevron call it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    override fun setProgressBarVisibility(visibility: Int) {
        setProgressBarVisibilityInternal(View.INVISIBLE)
    }

    override fun setResultImageOnClickListener(listener: OnClickListener) {
        actionIcon.setOnClickListener(listener)
    }

    /**
     * The resource is turned into a pair of visibilities for the action icon and the chevron.
     */
    override fun setResultImageResource(resId: Int) {
        val (actionIconVisibility, chevronVisibility) = when (resId) {
            // For example, resId 0 hides the action icon and shows the chevron, so the container
            // stays visible even with the progress bar hidden.
            0, R.drawable.signup_valid -> Pair(View.GONE, View.VISIBLE)
            R.drawable.validator_view_disabled_image_resource -> Pair(View.VISIBLE, View.GONE)
            else -> Pair(View.GONE, View.GONE)
        }
        actionIcon.visibility = actionIconVisibility
        chevronIcon.visibility = chevronVisibility
        actionIconShouldBeVisible = (actionIconVisibility == View.VISIBLE)
        chevronIconShouldBeVisible = (chevronVisibility == View.VISIBLE)
        // With an unknown resId, the container is shown only if the progress flag is still true.
        validationLayout.visibility = if (actionIconShouldBeVisible || progressBarShouldBeVisible || chevronIconShouldBeVisible) View.VISIBLE else View.GONE
    }

    /**
     * Always empty, because the field carries no text.
     */
    override fun getText(): String {
        return ""
    }

    override fun isFieldFocused(): Boolean {
        return false
    }

    override fun setMessageTextAppearance(resId: Int) { /* ignore */ }

    override fun setText(text: String?) { /* ignore */ }

    /**
     * Only VALIDATED_FALSE gives the bubble its error background, after the superclass has
     * recorded the state.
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
