package views.validator

import android.annotation.TargetApi
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.google.android.material.radiobutton.MaterialRadioButton
import im.twogo.gomatch.R

/*
 * This class acts as a wrapper of sorts, providing an API similar to a type of EditText input even though it possesses no "typable" field. Instead, it uses a radio group for selection between two
 * options.
 *
 * It delegates a significant portion of its behaviour to the generic ValidatorView type.
 */

class GoMatchGenderValidatorView : ValidatorView {

    // Field --------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    lateinit var bubbleLayout: ViewGroup
    lateinit var titleTextView: TextView
    lateinit var messageTextView: TextView
    lateinit var actionIcon: ImageView
    lateinit var validationLayout: ViewGroup
    lateinit var radioGroup: RadioGroup
    lateinit var maleRadioButton: MaterialRadioButton
    lateinit var femaleRadioButton: MaterialRadioButton
    var actionIconShouldBeVisible = false

    // M = male, F = female, emptystring = no selection
    var inputText = ""

    /**
     * Reports focus of the radio group itself, not of either button, so a focused button may not
     * count as focused.
     */
    override fun isFieldFocused(): Boolean = radioGroup.isFocused

    override fun getText(): String = inputText

    // Init ---------------------------------------------------------------------------------------------------------------------------------------------------------------------------

    constructor(context: Context) : super(context)

    constructor (context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(21) constructor (context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Initializes all view-related state.
     * If you need to add an additional init method call it from here.
     */
    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaches the inflated layout to this view, so every findViewById below depends on these
        // ids existing in that layout.
        inflater.inflate(R.layout.view_gomatch_gender_validator, this)

        bubbleLayout = findViewById(R.id.gender_validation_bubble_layout)
        titleTextView = findViewById(R.id.gender_validation_inlineTitleView)
        messageTextView = findViewById(R.id.gender_validation_validationInformationTextView)
        actionIcon = findViewById(R.id.gender_validation_errorStateImageView)
        validationLayout = findViewById(R.id.gender_validation_progress_layout)

        radioGroup = findViewById(R.id.gender_validation_radioGroup)
        maleRadioButton = findViewById(R.id.gender_validation_genderMale)
        femaleRadioButton = findViewById(R.id.gender_validation_genderFemale)

        // When the user makes a selection between the male/female radio button, the text of this view is changed to match.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.gender_validation_genderMale -> {
                    setText("M")
                }
                R.id.gender_validation_genderFemale -> {
                    setText("F")
                }
                else -> {
                    // no selection, text is left unchanged
                }
            }

            // Verify the value
            validateText("")
        }

        // Starts with the icon and progress layout hidden, since zero falls into the hidden
        // branch.
        setResultImageResource(0)
    }

    // ValidatorView overridden functions -------------------------------------------------------------------------

    override fun forceValidate() {
        // Marks the field valid without checking inputText, so forcing validation passes even when
        // nothing is selected.
        setValidationState(ValidatorView.ValidationState.VALIDATED_TRUE, null)
    }

    /**
     * The group, both buttons and the bubble are toggled individually because disabling this
     * parent view does not disable its children.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        radioGroup.isEnabled = enabled
        maleRadioButton.isEnabled = enabled
        femaleRadioButton.isEnabled = enabled
        bubbleLayout.isEnabled = enabled

        // Shows the disabled drawable while disabled; re-enabling passes zero, which hides the
        // icon again.
        if (!enabled) {
            setResultImageResource(R.drawable.validator_view_disabled_image_resource)
        } else {
            setResultImageResource(0) // Clear disabled icon
        }
    }

    override fun setMessageText(text: String?) {
        messageTextView.text = text
    }

    override fun setMessageTextAppearance(resId: Int) {
        // TODO: implement?
    }

    override fun setMessageTextVisibility(visibility: Int) {
        messageTextView.visibility = visibility
    }

    override fun setProgressBarVisibility(visibility: Int) {
        // Progress visibility is driven by setResultImageResource instead
    }

    override fun setResultImageOnClickListener(listener: OnClickListener?) {
        actionIcon.setOnClickListener(listener)
    }

    /**
     * Only the disabled drawable makes the action icon visible. Zero, signup_valid and every other
     * resource id hide it, so error icons are never shown by this view.
     */
    override fun setResultImageResource(resId: Int) {
        // Set visibility of action icon
        val imageIconVisibility = if (resId == 0 || resId == R.drawable.signup_valid) {
            View.GONE
        } else {
            if (resId == R.drawable.validator_view_disabled_image_resource) {

                View.VISIBLE
            } else {
                View.GONE
            }
        }

        actionIcon.visibility = imageIconVisibility
        actionIconShouldBeVisible = imageIconVisibility == View.VISIBLE

        // Progress layout follows the action icon
        if (!actionIconShouldBeVisible) {
            validationLayout.visibility = View.GONE
        } else {
            validationLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Normalises null to "" and trims, so " M " selects male. Any value other than "M" or "F" is
     * still stored in inputText but clears both buttons. Setting a button checked here fires the
     * radio group listener, which calls setText again with the same value and then validates.
     */
    override fun setText(s: String?) {
        val value = (s ?: "").trim()
        inputText = value
        if (value == "M") {
            maleRadioButton.isChecked = true
        } else if (value == "F") {
            femaleRadioButton.isChecked = true
        } else {
            maleRadioButton.isChecked = false
            femaleRadioButton.isChecked = false
        }
    }
}
