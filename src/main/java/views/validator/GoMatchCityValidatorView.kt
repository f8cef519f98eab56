/*
 * Shows a read-only city field: a tappable bubble whose content text shows a chosen city's display
 * name, plus a message line and a validation area that holds a progress bar and an action icon.
 * Taps on the bubble go to an optional CityFieldOnClickListener. A caller supplies the city
 * through setCity, which stores the pair, shows its second value and marks the field valid. The
 * validation area is shown only while the action icon or the progress bar is flagged visible, and
 * each setter recomputes it from both flags. Validation states choose between the normal and the
 * error bubble background.
 */
package views.validator

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import im.twogo.gomatch.R
import app.chat.StringPair
import app.core2.AppUtils2

class GoMatchCityValidatorView : ValidatorView {

    interface CityFieldOnClickListener {
        fun onCityFieldClick()
    }

    /**
     * Optional; when it is null, a tap on the bubble does nothing.
     */
    private var onClickListener: CityFieldOnClickListener? = null

    lateinit var bubbleLayout: ViewGroup
    lateinit var titleTextView: TextView
    lateinit var contentTextView: TextView
    lateinit var messageTextView: TextView

    lateinit var progressBar: ProgressBar
    /**
     * Tracks whether the progress bar was last set VISIBLE; setResultImageResource reads it to
     * decide the validation area's visibility.
     */
    private var progressBarShouldBeVisible = false

    lateinit var actionIcon: ImageView
    /**
     * Tracks whether the action icon is VISIBLE; setProgressBarVisibilityInternal reads it for the
     * same shared decision.
     */
    private var actionIconShouldBeVisible = false

    lateinit var validationLayout: ViewGroup

    /**
     * Null until setCity is called; getCity then returns the last pair passed in.
     */
    private var city: StringPair? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * The lateinit view fields can be used only after this runs, and the lookups must follow the
     * inflate call that adds the layout to this view.
     */
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_gomatch_city_validator, this)

        bubbleLayout = findViewById(R.id.city_validation_validating_bubble_layout)
        titleTextView = findViewById(R.id.city_validation_validating_inlineTitleView)
        contentTextView = findViewById(R.id.city_validation_validating_inlineContentView)
        messageTextView = findViewById(R.id.city_validation_validationInformationTextView)

        progressBar = findViewById(R.id.city_validation_progressBar)
        actionIcon = findViewById(R.id.city_validation_errorStateImageView)

        validationLayout = findViewById(R.id.city_validation_validating_progress_layout)

        // The content starts empty. The title shows the superclass hint only when it is non-empty;
        // otherwise the layout's own title text stays.
        contentTextView.text = ""
        if (AppUtils2.isNotEmpty(hint)) {
            titleTextView.text = hint
        }
        actionIcon.isClickable = true
        bubbleLayout.isClickable = true
        bubbleLayout.setOnClickListener({
            if (onClickListener != null) {
                onClickListener!!.onCityFieldClick()
            }
        })

        // Passing 0 hides the action icon, and since both flags are still false, the validation
        // area collapses to GONE; the message line starts hidden too.
        setResultImageResource(0)
        setMessageTextVisibility(View.GONE)
    }

    /**
     * The city is picked through a tap on the bubble rather than typed, so the field never reports
     * focus.
     */
    override fun isFieldFocused(): Boolean = false

    /**
     * Resets to NONE whether or not a city was set, which also restores the normal bubble
     * background.
     */
    override fun forceValidate() {
        setValidationState(ValidatorView.ValidationState.NONE, null)
    }

    override fun setText(text: String?) {
        contentTextView.text = text
    }

    /**
     * After setCity this is the city's second value, not the whole pair.
     */
    override fun getText(): String = contentTextView.text.toString()

    override fun setMessageText(text: String?) {
        messageTextView.text = text
    }

    override fun setMessageTextAppearance(resId: Int) {
    }

    override fun setMessageTextVisibility(visibility: Int) {
        messageTextView.visibility = visibility
    }

    // The requested visibility is ignored; the progress bar is always kept hidden.
    override fun setProgressBarVisibility(visibility: Int) {
        setProgressBarVisibilityInternal(View.INVISIBLE)
    }

    /**
     * Keeps the flag in step with the view: INVISIBLE and GONE both count as not visible, so with
     * the icon flag false the area becomes GONE.
     */
    private fun setProgressBarVisibilityInternal(visibility: Int) {
        progressBar.visibility = visibility
        progressBarShouldBeVisible = visibility == View.VISIBLE

        validationLayout.visibility = if (actionIconShouldBeVisible || progressBarShouldBeVisible) View.VISIBLE else View.GONE
    }

    override fun setResultImageOnClickListener(onClickListener: View.OnClickListener) {
        actionIcon.setOnClickListener(onClickListener)
    }

    // Only the disabled image resource makes the action icon visible.
    override fun setResultImageResource(resId: Int) {
        // For example, 0 or signup_valid hides the icon, and if the progress bar flag is false,
        // the validation area then becomes GONE.
        when (resId) {
            0, R.drawable.signup_valid -> actionIcon.visibility = View.GONE
            R.drawable.validator_view_disabled_image_resource -> actionIcon.visibility = View.VISIBLE
            else -> actionIcon.visibility = View.GONE
        }
        actionIconShouldBeVisible = actionIcon.visibility == View.VISIBLE
        validationLayout.visibility = if (actionIconShouldBeVisible || progressBarShouldBeVisible) View.VISIBLE else View.GONE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The bubble carries the click listener, so disabling it stops taps from reaching that
        // listener.
        bubbleLayout.isEnabled = enabled
    }

    override fun setValidationState(state: ValidatorView.ValidationState, message: String?) {
        super.setValidationState(state, message)

        // NONE, VALIDATING and VALIDATED_TRUE share the normal background; only VALIDATED_FALSE
        // switches to the error background.
        when (state) {
            ValidatorView.ValidationState.NONE,
            ValidatorView.ValidationState.VALIDATING,
            ValidatorView.ValidationState.VALIDATED_TRUE ->
                bubbleLayout.setBackgroundResource(R.drawable.validation_bubble_background)
            ValidatorView.ValidationState.VALIDATED_FALSE ->
                bubbleLayout.setBackgroundResource(R.drawable.validation_bubble_background_error)
            else -> {
            }
        }
    }

    fun getCity(): StringPair? = city

    /**
     * Any pair passed in is marked VALIDATED_TRUE without a check, and the state is set after the
     * text so the new name shows with the valid background.
     */
    fun setCity(city: StringPair) {
        this.city = city
        setText(city.second)
        setValidationState(ValidatorView.ValidationState.VALIDATED_TRUE, null)
    }

    fun setCityFieldOnClickListener(onClickListener: CityFieldOnClickListener?) {
        this.onClickListener = onClickListener
    }
}
