/*
 * A form field that shows its value as read-only title and content text until tapped, then swaps
 * in an editable single-line input and raises the soft keyboard. init inflates the layout and
 * copies the inherited settings onto the edit text: input type, length limit, password masking,
 * allowed digits, typeface, hint and IME label. It also wires the text, focus and click listeners.
 * Each edit runs validateText, mirrors the text into the content view, then forwards to watchers
 * added through addTextChangedListener. The bubble background follows focus and validation state,
 * and validationLayout shows while either the progress bar or the action icon is flagged visible.
 */
package views.validator

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import app.core2.AppUtils2

import im.twogo.gomatch.R

open class GoMatchSingleLineTextValidatorView : ValidatorView {
    /**
     * These lateinit views are assigned in init; reading any of them before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var inputEditTextView: AppCompatEditText
    lateinit var titleTextView: TextView
    lateinit var contentTextView: TextView
    lateinit var bubbleLayout: ViewGroup
    lateinit var messageTextView: TextView
    lateinit var progressBar: ProgressBar
    lateinit var validationLayout: ViewGroup
    lateinit var actionIcon: ImageView
    /**
     * This flag and the one below let each setter decide validationLayout's visibility without
     * reading the other view; the layout is visible when either flag is true.
     */
    private var progressBarShouldBeVisible = false
    private var actionIconShouldBeVisible = false
    /**
     * Set through the overridden setOnClickListener. vclick calls it first on every click, so an
     * outside listener adds to the internal click handling rather than replacing it.
     */
    private var externalOnClickListener: View.OnClickListener? = null
    /**
     * These codes are matched against the inherited typefaceIndex in init. Any other non-negative
     * value, including 0, sets the typeface to null.
     */
    private val SANS = 1
    private val SERIF = 2
    private val MONOSPACE = 3
    /**
     * The single TextWatcher installed in init calls these watchers after its own work. Because
     * they are kept apart from that watcher, removeTextChangedListener cannot detach it.
     */
    private var textWatchers: MutableList<TextWatcher> = mutableListOf()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @TargetApi(21)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * A subclass may return another layout, but it must still contain every view id looked up in
     * init.
     */
    open fun provideLayout(): Int {
        return R.layout.view_gomatch_single_line_text_validator
    }

    /**
     * Returns null only when the edit text has no Editable.
     */
    override fun getText(): String? {
        return inputEditTextView.text?.toString()
    }

    override fun init(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) {
        // The superclass init runs before anything below reads title, text, inputType or the other
        // inherited settings.
        super.init(context, attrs, defStyleAttr, defStyleRes)
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below can find them.
        inflater.inflate(provideLayout(), this)
        bubbleLayout =
            findViewById(R.id.text_validation_validating_bubble_layout)
        titleTextView =
            findViewById(R.id.text_validation_validating_inlineTitleView)
        contentTextView =
            findViewById(R.id.text_validation_validating_inlineContentView)
        inputEditTextView =
            findViewById(R.id.text_validation_inputEditText)
        messageTextView =
            findViewById(R.id.text_validation_validationInformationTextView)
        progressBar = findViewById(R.id.text_validation_progressBar)
        actionIcon = findViewById(R.id.text_validation_errorStateImageView)
        validationLayout =
            findViewById(R.id.text_validation_validating_progress_layout)
        // The field starts in display mode: title and content are shown, the editor is gone, and
        // the message and validation row are hidden.
        setTitleViewVisibility(View.VISIBLE)
        setContentViewVisibility(View.VISIBLE)
        setEditTextViewVisibility(View.GONE)
        messageTextView.visibility = View.GONE
        validationLayout.visibility = View.GONE
        titleTextView.text = title
        contentTextView.text = text
        inputEditTextView.clearFocus()
        // The text watcher is added further down, so this initial setText does not run
        // validateText.
        inputEditTextView.setText(text)
        // An inputType of 0 keeps whatever input type the layout declares.
        if (inputType != 0) {
            inputEditTextView.inputType = inputType
        }
        inputEditTextView.imeOptions = imeOptions
        if (minLines > 0) {
            inputEditTextView.minLines = minLines
        }
        // This replaces any filters from the layout. A maxLength of 0 blocks all typed input,
        // while a negative value skips the filter.
        if (maxLength >= 0) {
            inputEditTextView.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(
                    maxLength
                )
            )
        }
        if (password) {
            inputEditTextView.transformationMethod =
                PasswordTransformationMethod.getInstance()
        }
        if (imeActionLabel != null) {
            // The label is always bound to IME_ACTION_GO, whatever imeOptions was set above.
            inputEditTextView.setImeActionLabel(imeActionLabel, EditorInfo.IME_ACTION_GO)
        }
        if (AppUtils2.isNotEmpty(hint)) {
            inputEditTextView.hint = hint
        }
        if (digits != null) {
            // Replaces the key listener so that only characters in digits are accepted.
            inputEditTextView.keyListener =
                DigitsKeyListener.getInstance(digits.toString())
        }
        val typefaceIndex = typefaceIndex
        // For example, typefaceIndex 3 gives MONOSPACE, while 0 or 4 gives a null typeface.
        if (typefaceIndex >= 0) {
            var tf: Typeface? = null
            if (typefaceIndex == SANS) {
                tf = Typeface.SANS_SERIF
            } else if (typefaceIndex == SERIF) {
                tf = Typeface.SERIF
            } else if (typefaceIndex == MONOSPACE) {
                tf = Typeface.MONOSPACE
            }
            inputEditTextView.typeface = tf
        }
        inputEditTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is validated as an empty string. Validation runs before the
                // content mirror and before the external watchers.
                validateText(s?.toString() ?: "")
                contentTextView.text = s
                for (watcher in textWatchers)
                    watcher.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                for(watcher in textWatchers)
                    watcher.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                for(watcher in textWatchers)
                    watcher.onTextChanged(s, start, before, count)
            }
        })
        // On focus gain, post defers moving the cursor to the end and showing the keyboard until
        // the focus change has finished. On focus loss, the focused bubble drawable set by vclick
        // is replaced with the error or the normal background.
        inputEditTextView.onFocusChangeListener =
            OnFocusChangeListener { v: View, hasFocus: Boolean ->
                if (hasFocus) {
                    inputEditTextView.post {
                        inputEditTextView.setSelection(
                            inputEditTextView.text?.length ?: 0
                        )
                        inputEditTextView.isCursorVisible = true
                        val inputMethodManager =
                            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // The flag 1 is InputMethodManager.SHOW_IMPLICIT.
                        inputMethodManager.showSoftInput(inputEditTextView, 1)
                    }
                    setTitleViewVisibility(View.GONE)
                    setContentViewVisibility(View.GONE)
                    setEditTextViewVisibility(View.VISIBLE)
                } else {
                    bubbleLayout.setBackgroundResource(if (validationState == ValidationState.VALIDATED_FALSE) R.drawable.validation_bubble_background_error else R.drawable.validation_bubble_background)
                    setTitleViewVisibility(View.VISIBLE)
                    setContentViewVisibility(View.VISIBLE)
                    setEditTextViewVisibility(View.GONE)
                }
            }
        // The external listener runs on every click. The switch to editing happens only when the
        // edit text is not already focused. requestFocus is posted so it runs after the edit text
        // has been made visible.
        val vclick = { v: View ->
            externalOnClickListener?.onClick(v)
            if (!inputEditTextView.isFocused) {
                setTitleViewVisibility(View.GONE)
                setContentViewVisibility(View.GONE)
                setEditTextViewVisibility(View.VISIBLE)
                inputEditTextView.post {
                    inputEditTextView.requestFocus()
                    inputEditTextView.setSelection(inputEditTextView.text?.length ?: 0)
                    inputEditTextView.isCursorVisible = true
                    val inputMethodManager =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(inputEditTextView, 1)
                }
                bubbleLayout.setBackgroundResource(R.drawable.validation_bubble_background_focused)
            }
        }
        // super is used because this class's own setOnClickListener only stores the external
        // listener.
        super.setOnClickListener { v: View -> vclick(v) }
        titleTextView.setOnClickListener { v: View -> vclick(v) }
        contentTextView.setOnClickListener { v: View -> vclick(v) }
        inputEditTextView.setOnClickListener { v: View -> vclick(v) }
        bubbleLayout.setOnClickListener { v -> vclick(v) }
    }

    open fun setContentViewVisibility(visibility: Int) {
        contentTextView.visibility = visibility
    }

    open fun setEditTextViewVisibility(visibility: Int) {
        inputEditTextView.visibility = visibility
    }

    /**
     * Only the external listener is replaced; the internal click handling from init stays in
     * place.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        externalOnClickListener = l
    }

    override fun isFieldFocused(): Boolean {
        return inputEditTextView.isFocused
    }

    /**
     * Null or empty text is not validated, so the current validation state is left unchanged.
     */
    override fun forceValidate() {
        val str = inputEditTextView.text?.toString()
        if (AppUtils2.isNotEmpty(str)) {
            validateText(str)
        }
    }

    override fun setMessageTextAppearance(resId: Int) {}

    /**
     * Disabling clears focus first, so the focus listener returns the field to display mode.
     * Enabling does not request focus.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!enabled) {
            inputEditTextView.clearFocus()
        }
        titleTextView.isEnabled = enabled
        contentTextView.isEnabled = enabled
        inputEditTextView.isEnabled = enabled
        bubbleLayout.isEnabled = enabled
    }

    override fun setMessageText(text: String?) {
        messageTextView.text = text
    }

    override fun setMessageTextVisibility(visibility: Int) {
        messageTextView.visibility = visibility
    }

    override fun setText(text: String?) {
        // Null becomes an empty string in both views. The internal watcher fires here, so
        // validateText runs on the new text. The cursor is moved to the end only for non-null
        // text.
        inputEditTextView.setText(text ?: "")
        contentTextView.text = text ?: ""
        if (text != null) {
            inputEditTextView.setSelection(inputEditTextView.text?.length ?: 0)
        }
    }

    /**
     * This replaces every filter on the edit text, including the LengthFilter set in init from
     * maxLength.
     */
    fun setFilters(vararg filters: InputFilter) {
        inputEditTextView.filters = filters
    }

    open fun setTitleViewVisibility(visibility: Int) {
        titleTextView.visibility = visibility
    }

    // The requested visibility is ignored; the progress bar is always kept invisible.
    override fun setProgressBarVisibility(visibility: Int) {
        setProgressBarVisibilityInternal(View.INVISIBLE)
    }

    private fun setProgressBarVisibilityInternal(visibility: Int) {
        progressBar.visibility = visibility
        progressBarShouldBeVisible = visibility == View.VISIBLE
        // For example, if the progress bar is hidden while actionIconShouldBeVisible is true,
        // validationLayout stays visible.
        validationLayout.visibility =
            if (actionIconShouldBeVisible || progressBarShouldBeVisible) View.VISIBLE else View.GONE
    }

    // Only the disabled image makes the action icon visible.
    override fun setResultImageResource(resId: Int) {
        // For example, signup_valid or 0 hides the icon. Only
        // validator_view_disabled_image_resource shows it.
        val visibility =
            if (resId != 0 && resId != R.drawable.signup_valid
                && resId == R.drawable.validator_view_disabled_image_resource
            ) View.VISIBLE else View.GONE
        // The icon's flag is recorded so that setProgressBarVisibilityInternal can apply the same
        // rule for validationLayout.
        actionIcon.visibility = visibility
        actionIconShouldBeVisible = visibility == View.VISIBLE
        validationLayout.visibility =
            if (actionIconShouldBeVisible || progressBarShouldBeVisible) View.VISIBLE else View.GONE
    }

    override fun setResultImageOnClickListener(l: View.OnClickListener?) {
        actionIcon.setOnClickListener(l)
    }

    override fun setValidationState(state: ValidationState, message: String?) {
        super.setValidationState(state, message)
        // NONE, VALIDATING and VALIDATED_TRUE all use the normal bubble; only VALIDATED_FALSE uses
        // the error drawable.
        when (state) {
            ValidationState.NONE, ValidationState.VALIDATING ->
                bubbleLayout.setBackgroundResource(
                    R.drawable.validation_bubble_background
                )
            ValidationState.VALIDATED_TRUE ->
                bubbleLayout.setBackgroundResource(
                    R.drawable.validation_bubble_background
                )
            ValidationState.VALIDATED_FALSE ->
                bubbleLayout.setBackgroundResource(
                    R.drawable.validation_bubble_background_error
                )
        }
    }

    /**
     * Watchers added here receive callbacks for the inner edit text through the internal watcher.
     * Adding the same watcher twice makes it run twice, and removing it drops only the first
     * occurrence.
     */
    fun addTextChangedListener(watcher: TextWatcher) {
        textWatchers.add(watcher)
    }

    fun removeTextChangedListener(watcher: TextWatcher) {
        textWatchers.remove(watcher)
    }

    /**
     * Only the inner edit text's focus is cleared; super.clearFocus is not called.
     */
    override fun clearFocus() {
        inputEditTextView.clearFocus()
    }
}
