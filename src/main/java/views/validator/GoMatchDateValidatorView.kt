/*
 * Shows a read-only date field: a tappable bubble that forwards taps to an optional
 * DateFieldOnCickListener and displays a date formatted for the locale. Behind it are stored year,
 * zero-based month and day fields. Dates come in through setDate, either called directly or
 * through setText parsing a yyyy-MM-dd string, and each call passes a yyyy-M-d string to
 * validateText. A defaultDate flag stays true from init until the first setDate; while it is set,
 * getText returns an empty string and forceValidate only resets the state to NONE. The validation
 * area's visibility is recomputed from a progress bar flag and an action icon flag, and validation
 * states choose the normal or the error bubble background.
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
import java.text.DateFormat
import java.util.GregorianCalendar
import app.core2.AppUtils2

class GoMatchDateValidatorView : ValidatorView {

    interface DateFieldOnCickListener {
        fun onDateFieldClick()
    }

    /**
     * Optional; taps made while it is null are dropped by the safe call.
     */
    private var onClickListener: DateFieldOnCickListener? = null

    lateinit var bubbleLayout: ViewGroup
    lateinit var titleTextView: TextView
    lateinit var contentTextView: TextView
    lateinit var messageTextView: TextView

    lateinit var progressBar: ProgressBar
    /**
     * Tracks whether the progress bar was last set VISIBLE; setResultImageResource reads it for
     * the validation area's visibility.
     */
    private var progressBarShouldBeVisible = false

    lateinit var actionIcon: ImageView
    /**
     * Tracks whether the action icon is VISIBLE; setProgressBarVisibilityInternal reads it for the
     * same decision.
     */
    private var actionIconShouldBeVisible = false

    lateinit var validationLayout: ViewGroup

    /**
     * Marks that year, month and day still hold their initial zeros and must not be reported as a
     * date.
     */
    private var defaultDate: Boolean = false
    private var year: Int = 0
    /**
     * Zero-based as in java.util.Calendar, so January is 0; one is added whenever a string is
     * built from it.
     */
    private var month: Int = 0
    private var day: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * This init does not call setResultImageResource or hide the message line, so the icon, the
     * validation area and the message keep the visibility the layout gives them until a caller
     * changes them.
     */
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_gomatch_date_validator, this)

        bubbleLayout = findViewById(R.id.date_validation_validating_bubble_layout)
        titleTextView = findViewById(R.id.date_validation_validating_inlineTitleView)
        contentTextView = findViewById(R.id.date_validation_validating_inlineContentView)
        messageTextView = findViewById(R.id.date_validation_validationInformationTextView)

        progressBar = findViewById(R.id.date_validation_progressBar)
        actionIcon = findViewById(R.id.date_validation_errorStateImageView)

        validationLayout = findViewById(R.id.date_validation_validating_progress_layout)

        contentTextView.text = ""
        if (AppUtils2.isNotEmpty(hint)) {
            titleTextView.text = hint
        }
        bubbleLayout.isClickable = true
        bubbleLayout.setOnClickListener({
            onClickListener?.onDateFieldClick()
        })
        // Set last, so the field reports no date until setDate clears the flag.
        defaultDate = true
    }

    override fun isFieldFocused(): Boolean = false

    /**
     * With a date set, this revalidates the same unpadded string that setDate built; for example,
     * 2001, 2, 7 gives "2001-3-7".
     */
    override fun forceValidate() {
        if (!defaultDate) {
            validateText(year.toString() + "-" + (month + 1) + "-" + day)
        } else {
            setValidationState(ValidatorView.ValidationState.NONE, null)
        }
    }

    override fun setText(text: String?) {
        // text is in the form: yyyy-MM-dd
        if (!AppUtils2.isNotEmpty(text)) {
            return
        }
        // Each part must parse as an integer. The month is shifted to zero-based, so "2001-03-07"
        // becomes setDate(2001, 2, 7).
        val dateSplit = text!!.split("-".toRegex()).toTypedArray()
        setDate(dateSplit[0].toInt(), dateSplit[1].toInt() - 1, dateSplit[2].toInt())
    }

    override fun getText(): String {
        if (!defaultDate) {
            // Pads month and day to two digits: month 2 and day 7 give "2001-03-07", which is the
            // form setText accepts, so the text can be read back in.
            val monthString = if (month + 1 < 10) "0" + (month + 1) else (month + 1).toString()
            val dayString = if (day < 10) "0" + day else "" + day
            return year.toString() + "-" + monthString + "-" + dayString
        }
        return ""
    }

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
        // The first two tests are covered by the third, so every resId other than the disabled
        // resource hides the icon.
        if (resId == 0 || resId == R.drawable.signup_valid || resId != R.drawable.validator_view_disabled_image_resource) {
            actionIcon.visibility = View.GONE
        } else {
            actionIcon.visibility = View.VISIBLE
        }
        actionIconShouldBeVisible = actionIcon.visibility == View.VISIBLE
        validationLayout.visibility = if (actionIconShouldBeVisible || progressBarShouldBeVisible) View.VISIBLE else View.GONE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        bubbleLayout.isEnabled = enabled
    }

    // yyyy M d
    fun setDate(year: Int, month: Int, day: Int) {
        // Uses the default locale's medium date format. The calendar starts at the current moment
        // and only its year, month and day are replaced, so the time fields keep their current
        // values.
        val dateformat = DateFormat.getDateInstance()
        val calendar = GregorianCalendar.getInstance()
        calendar.set(year, month, day)

        val dateString = dateformat.format(calendar.time)
        contentTextView.text = dateString

        // Validation gets the parameters directly, before the fields are updated, in yyyy-M-d form
        // without padding.
        validateText(year.toString() + "-" + (month + 1) + "-" + day)

        this.year = year
        this.month = month
        this.day = day

        // Cleared only after the fields hold the new date, so from then on getText and
        // forceValidate use them.
        defaultDate = false
    }

    fun setDateFieldOnCickListener(listener: DateFieldOnCickListener?) {
        onClickListener = listener
    }

    override fun setValidationState(state: ValidatorView.ValidationState, message: String?) {
        super.setValidationState(state, message)

        // NONE, VALIDATING and VALIDATED_TRUE share the normal background; only VALIDATED_FALSE
        // switches to the error background.
        when (state) {
            ValidatorView.ValidationState.NONE, ValidatorView.ValidationState.VALIDATING, ValidatorView.ValidationState.VALIDATED_TRUE -> bubbleLayout.setBackgroundResource(R.drawable.validation_bubble_background)
            ValidatorView.ValidationState.VALIDATED_FALSE -> bubbleLayout.setBackgroundResource(R.drawable.validation_bubble_background_error)
            else -> {
            }
        }
    }
}
