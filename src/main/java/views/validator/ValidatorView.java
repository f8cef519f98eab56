/*
 * Base layout for input fields that check their text against a server after a short pause.
 * validateText cancels any pending check, marks the view VALIDATING and posts a delayed runnable
 * on isValidatingHandler. That runnable sends the field key and input through the requestHandler
 * ticket, which is obtained when the view attaches to the window. handleRequestResult posts each
 * reply back onto the same handler and applies it only if it names this field while the view is
 * enabled and still validating. setValidationState stores the state, redraws through the abstract
 * widget hooks that subclasses implement, and tells the listener about final results.
 */
package views.validator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.ServerRequest;
import app.core.StyleableIds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.core2.AppUtils2;

import im.twogo.gomatch.R;

public abstract class ValidatorView extends RelativeLayout {
    /**
     * Debounce: each validateText call removes the previous pending runnable, so typing within one
     * second of the last keystroke sends only the latest input.
     */
    public static final long VALIDATION_DELAY_MILLIS = 1000l;

    public static final String LOG_TAG = "ValidatorView";
    public static final int DRAWABLE_RES_VALID = R.drawable.signup_valid;
    public static final int DRAWABLE_RES_INVALID = R.drawable.signup_invalid;
    public static final int DRAWABLE_RES_NONE = 0;
    public static final int DRAWABLE_RES_DISABLED = R.drawable.validator_view_disabled_image_resource;

    /**
     * The integer value of the field attribute indexes this array, so it must be between 0 and 15;
     * for example 2 selects "birthday". The chosen string is sent as the first request argument
     * and is compared with the first argument of the reply.
     */
    public static final String[] FIELDS = {"bio", "gender", "birthday", "state", "city", "lookingFor", "jobTitle", "jobName", "schoolUniversityGraduationYear",
            "schoolUniversityName", "mobileNumber", "name", "firstName", "lastName", "username", "voiceNote"};

    /**
     * Null until the first onAttachedToWindow, so a validation that fires before attachment
     * returns without sending anything.
     */
    public AdRequest requestHandler;
    public OnValidationCompletedListener listener;
    public ValidationState state = ValidationState.NONE;

    /**
     * validate is kept so the next validateText can remove it from the handler before it runs.
     */
    public Runnable response, validate;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so both the
     * delayed request and the reply processing run on that thread.
     */
    public Handler isValidatingHandler = new Handler();

    // Custom xml properties
    public String title = "";
    /**
     * Stays null if the attribute is absent; the reply check then compares against the string
     * "null".
     */
    public String field;
    public String spinnerTitle = "";
    public Drawable inTextDrawable = null;
    public int inTextDrawablePadding = 0;
    public String warningMessage;
    public String contentDescription = "";
    public CharSequence hint = null;
    public int inputType = InputType.TYPE_NULL;
    /**
     * -1 means no length limit was given in XML.
     */
    public int maxLength = -1;
    public int minLines = 0;
    public boolean password = false;
    public int typefaceIndex = -1;
    public CharSequence digits = null;
    public int imeOptions;
    public CharSequence imeActionLabel;

    public ValidatorView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ValidatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ValidatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ValidatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Expects at least two reply arguments: args[0] is the field key and args[1] is the result,
     * with an optional message in args[2].
     */
    private void handleRequestResult(final String... args) {
        final String resultField = args[0];
        final String result = args[1];
        final String resultMessage = args.length > 2 ? args[2] : null;

        // Example: with field "username" and state VALIDATING, the reply ("username", "0",
        // "Taken") gives VALIDATED_FALSE with the message "Taken". Any result other than "0" gives
        // VALIDATED_TRUE. A reply for another field, or one arriving after the view was disabled
        // or revalidated, is ignored.
        response = new Runnable() {
            @Override
            public void run() {
                //if this is a response for this validator view's field while it is enabled...
                if (resultField.equals(String.valueOf(field)) && isEnabled() && state == ValidationState.VALIDATING) {
                    getValidationState().toString();
                    //the server returns "0" for an invalid value
                    if (result.equals("0")) {
                        setValidationState(ValidationState.VALIDATED_FALSE, resultMessage);
                    } else {
                        setValidationState(ValidationState.VALIDATED_TRUE, resultMessage);
                    }
                }
            }
        };
        // Posting instead of running directly moves the state change onto the handler's thread,
        // whatever thread delivered the reply.
        isValidatingHandler.post(response);
    }

    public String getFieldId() {
        return field;
    }

    public ValidationState getValidationState() {
        return state;
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The case numbers below are positions in the StyleableIds.ValidatorView array. Only
        // attributes present in XML are visited, so absent ones keep the field defaults declared
        // above.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.ValidatorView);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 5:
                    digits = a.getText(attr);
                    break;

                case 9:
                    contentDescription = a.getString(attr);
                    break;

                case 10:
                    // Example: an XML value of 14 sets field to "username".
                    field = FIELDS[a.getInt(attr, 0)];
                    break;

                case 15:
                    title = a.getString(attr);
                    break;

                case 1:
                    hint = a.getText(attr);
                    break;

                case 6:
                    inputType = a.getInt(attr, InputType.TYPE_NULL);
                    break;

                case 11:
                    // A drawable that cannot be resolved is reported to Crashlytics, and
                    // inTextDrawable stays null instead of crashing inflation.
                    try {
                        inTextDrawable = a.getDrawable(attr);
                    } catch (Resources.NotFoundException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;

                case 12:
                    // The current value is passed as the fallback, so a value that cannot be read
                    // leaves the padding at 0.
                    inTextDrawablePadding = a.getDimensionPixelSize(attr, inTextDrawablePadding);
                    break;

                case 4:
                    maxLength = a.getInt(attr, -1);
                    break;

                case 2:
                    minLines = a.getInt(attr, -1);
                    break;

                case 3:
                    password = a.getBoolean(attr, false);
                    break;

                case 7:
                    imeOptions = a.getInt(attr, EditorInfo.IME_ACTION_NONE);
                    break;

                case 8:
                    imeActionLabel = a.getText(attr);
                    break;

                case 0:
                    typefaceIndex = a.getInt(attr, -1);
                    break;

                case 13:
                    spinnerTitle = a.getString(attr);
                    break;
            }
        }
        // The TypedArray must be recycled after use and must not be read after this call.
        a.recycle();

    }

    /**
     * A disabled view never reports invalid or validating, but always reports valid, so form
     * checks can skip disabled fields.
     */
    public boolean isValidatedFalse() {
        return state == ValidatorView.ValidationState.VALIDATED_FALSE && isEnabled();
    }

    public boolean isValidatedTrue() {
        return state == ValidatorView.ValidationState.VALIDATED_TRUE || !isEnabled();
    }

    public boolean isValidating() {
        return state == ValidatorView.ValidationState.VALIDATING && isEnabled();
    }

    //region Overridden methods
    @Override
    public void onAttachedToWindow() {
        // A new ticket is taken on every attach, and the server requests below are built around
        // it.
        requestHandler = CallbackRegistry.INSTANCE.createTicket();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        // Releases the ticket taken on attach. The field keeps its reference, so the null check in
        // the validate runnable does not stop requests after a detach.
        if (requestHandler != null) {
            requestHandler.unregister();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setEnabled(boolean b) {
        // super runs first so that isEnabled already reflects b when forceValidate and the
        // appearance code check it.
        super.setEnabled(b);

        // Disabling hides progress and message and shows the disabled image directly, because
        // setValidatedAppearance does nothing while disabled.
        if (!b) {

            setProgressBarVisibility(View.GONE);
            setMessageTextVisibility(View.GONE);
            setResultImageResource(DRAWABLE_RES_DISABLED);
        } else {
            forceValidate();
        }
    }

    //endregion

    //region Methods
    public abstract boolean isFieldFocused();

    public abstract void setText(String text);

    public abstract String getText();

    public abstract void setProgressBarVisibility(int visibility);

    public abstract void setResultImageResource(int res);

    public abstract void setResultImageOnClickListener(OnClickListener clickListener);

    public abstract void setMessageTextVisibility(int visibility);

    public abstract void setMessageTextAppearance(int style);

    public abstract void setMessageText(String text);

    public abstract void forceValidate();

    public void setOnInputValidatedListener(OnValidationCompletedListener listener) {
        this.listener = listener;
    }

    public void setValidatedAppearance(ValidationState vs, String message) {
        // Passes the general warning string as the three-argument overload's warning parameter.
        setValidatedAppearance(vs, getContext().getString(R.string.general_warning), message);
    }

    /**
     * The state is stored even while disabled, but the listener is told only about VALIDATED_TRUE
     * or VALIDATED_FALSE while enabled.
     */
    public void setValidationState(ValidationState vs, String message) {
        state = vs;
        setValidatedAppearance(vs, message);
        if (listener != null && vs != ValidationState.NONE && vs != ValidationState.VALIDATING && isEnabled()) {
            listener.onInputValidated();
        }
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
        // Revalidating redraws the message area, so a new warning shows without waiting for the
        // next edit.
        forceValidate();
    }

    /**
     * Example: empty input, or any input while disabled, becomes VALIDATED_TRUE at once with no
     * request. Input "abc" while enabled shows VALIDATING, then sends after
     * VALIDATION_DELAY_MILLIS unless another call arrives first.
     */
    public void validateText(final String input) {
        // Removing the pending runnable first ensures a superseded input is never sent.
        isValidatingHandler.removeCallbacks(validate);

        if (!AppUtils2.isNotEmpty(input) || !isEnabled()) {
            setValidationState(ValidationState.VALIDATED_TRUE, null);
            return;
        }

        setValidationState(ValidationState.VALIDATING, null);
        validate = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable fires, not when it was posted, since attachment may
                // happen during the delay.
                if (requestHandler == null) return;
                ServerRequest request = new ServerRequest(AdRequest.FV_SPEC, requestHandler);
                request.args.add(field);
                request.args.add(input);
                request.responseHandler = new ServerRequest.ResponseHandler() {
                    @Override
                    public boolean onResponse(String dId, String ... args) {
                        handleRequestResult(args);
                        return true;
                    }
                };
                request.dispatch();
            }
        };
        // The input is captured by the runnable, so the value sent is the one passed here, not the
        // current text.
        isValidatingHandler.postDelayed(validate, VALIDATION_DELAY_MILLIS);
    }
    //endregion

    public void setValidatedAppearance(ValidationState vs, String warning, String message) {
        String filler = "setValidatedAppearance(" + vs + ", " + warning + ", " + message + ") called for field: " + field + " with warning message: " + warningMessage;
        // While disabled the view keeps the disabled image that setEnabled set.
        if (!isEnabled()) {
            return;
        }

        // The warning message, in the warning style, is shown for VALIDATING, VALIDATED_TRUE and
        // NONE when it is non-empty. The server message, in the error style, is shown only for
        // VALIDATED_FALSE.
        switch (vs) {
            case VALIDATING:
                setProgressBarVisibility(View.VISIBLE);
                setResultImageResource(DRAWABLE_RES_NONE);
                if (AppUtils2.isNotEmpty(warningMessage)) {
                    setMessageTextVisibility(View.VISIBLE);
                    setMessageTextAppearance(R.style.TextAppearance_ValidatorInputTextWarning);
                    setMessageText(warningMessage);
                } else {
                    setMessageTextVisibility(View.GONE);
                }
                break;

            case VALIDATED_FALSE:
                setResultImageResource(DRAWABLE_RES_INVALID);
                // An empty server message leaves the message text's visibility and content as they
                // were.
                if (AppUtils2.isNotEmpty(message)) {
                    setMessageText(message);
                    setMessageTextAppearance(R.style.TextAppearance_ValidatorInputTextError);
                    setMessageTextVisibility(View.VISIBLE);
                }
                setProgressBarVisibility(View.INVISIBLE);
                break;

            case VALIDATED_TRUE:
                setResultImageResource(DRAWABLE_RES_VALID);
                setProgressBarVisibility(View.INVISIBLE);
                if (AppUtils2.isNotEmpty(warningMessage)) {
                    setMessageTextVisibility(View.VISIBLE);
                    setMessageTextAppearance(R.style.TextAppearance_ValidatorInputTextWarning);
                    setMessageText(warningMessage);
                } else {
                    setMessageTextVisibility(View.GONE);
                }
                break;

            case NONE:
                setResultImageResource(DRAWABLE_RES_NONE);
                setProgressBarVisibility(View.INVISIBLE);
                if (AppUtils2.isNotEmpty(warningMessage)) {
                    setMessageTextVisibility(View.VISIBLE);
                    setMessageTextAppearance(R.style.TextAppearance_ValidatorInputTextWarning);
                    setMessageText(warningMessage);
                } else {
                    setMessageTextVisibility(View.GONE);
                }
                break;

        }
    }

    //region Enums
    public interface OnValidationCompletedListener {
        public void onInputValidated();
    }

    /**
     * NONE is the initial state, and VALIDATING lasts from validateText until a matching reply
     * arrives.
     */
    public enum ValidationState {
        NONE,
        VALIDATING,
        VALIDATED_TRUE,
        VALIDATED_FALSE
    }
    //endregion
}
