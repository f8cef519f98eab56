/*
 * Builds a chat input bar in which a 1000-character text box, a share button and a press-and-hold
 * voice-note button feed a ChatInputListener. Typing runs through a TextWatcher into
 * updateSendButtonState, which cross-fades the send and record buttons. Pressing the record button
 * acquires a wake lock, pops a circle over the button and starts VoiceNoteManager recording once
 * the circle finishes growing. Releasing inside the circle finishes the note and releasing outside
 * it cancels the note. VoiceNoteManager reports progress, finish and errors back through the
 * RecordingListener methods, which are posted to the UI thread where they touch views. The manager
 * is a shared singleton whose recordingListener field this view overwrites in init and
 * registerChatInputListener.
 */
package views;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.MessageBuilder;
import app.reporting.ErrorReporter;

import app.chat.VoiceNoteManager;
import app.chat.VoiceNoteManager.NoteType;
import app.chat.VoiceNoteManager.RecordingListener;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils;
import app.core2.AppUtils2;
import app.core2.InvalidJidException;
import app.core2.InvalidUsernameException;

import im.twogo.gomatch.R;

import java.util.List;

/**
 * Input bar for a chat screen: a length-limited text box, a share button, and a record button that
 * swaps places with the send button as text comes and goes. Registers itself as the voice-note
 * recording listener, so only the most recently created or registered instance receives recording
 * callbacks.
 */
public final class ChatInputView extends RelativeLayout implements RecordingListener {

    /**
     * Tag string for log output.
     */
    public static final String LOG_TAG = "ChatInputView";
    /**
     * Upper bound enforced on the text box by the InputFilter.LengthFilter set in init.
     */
    public static final int CHAT_MAX_CHARS = 1000;

    /**
     * Created by the inflated layout in init, so it is non-null once any constructor returns.
     */
    public EditText editText;
    public TextWatcher messageTextChangedWatcher;

    /**
     * Reassigned in init: first a MATCH_PARENT instance for the invisible layout, then a
     * WRAP_CONTENT instance that the recording area parent and view share.
     */
    public FrameLayout.LayoutParams params;
    public ImageButton recordButton;
    public ImageButton sendButton;
    public ImageButton shareButton;

    public static final long RECORDING_DELAY_MILLIS = 300;

    // Flag used to indicate that a warning has been given to the user that the recording is about
    // to stop.  Designed to prevent multiple warnings being given to one user.
    public boolean warningGiven = false;

    /**
     * Wrapper holding recordingAreaView so the circle can be shown inside the recordingArea popup.
     */
    public ViewGroup recordingAreaParent;
    public RecordingAreaView recordingAreaView;
    public TextView recordingTimer;
    /**
     * Popup that shows the circle over the record button for the duration of a press.
     */
    public PopupWindow recordingArea;
    /**
     * Full-screen, non-focusable popup around an empty layout, shown on press and dismissed when
     * the shrink animation ends.
     */
    public PopupWindow invisiblePopup;
    public FrameLayout invisibleLayout;
    /**
     * Non-null only between a press that passed the checks and the following release or detach.
     */
    public WakeLock wakeLock;
    public PowerManager powerManager;

    /**
     * Decides in updateSendButtonState whether the send and record buttons cross-fade or the
     * record button is hidden for good.
     */
    public boolean canRecordAudio;

    public Vibrator vibrator;

    public ChatInputListener listener;
    /**
     * True only after an ACTION_DOWN has passed the permission and storage checks, so ACTION_UP
     * calls performClick once per such press.
     */
    public boolean downTouch;
    /**
     * Its callbacks are cleared on deregistration and detach.
     */
    public Handler recordingDelayHandler;

    /**
     * Called from the three-argument constructor, so every constructor runs it once.
     */
    public void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.chat_input_view, this);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        editText = (EditText) findViewById(R.id.message_text);
        editText.setHint(R.string.chat_input_text_hint);
        // With the preference on, the hardware Enter key and the keyboard's Send action both send
        // instead of inserting a newline.
        if (AppPrefs.getBoolean("press_enter_to_send", false)) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN sends, so one key press does not send twice on down and up.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        sendMessage();
                        return true;
                    }
                    return false;
                }

            });

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String LOG_LABEL = "onEditorAction(" + actionId + ", " + event + ")";
                    // IME_NULL is the id passed when the Enter key itself triggers the action, so
                    // it is accepted together with IME_ACTION_SEND.
                    if (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_SEND) {
                        return false;
                    }
                    sendMessage();
                    return true;
                }
            });
        }
        recordingTimer = (TextView) findViewById(R.id.chat_recording_timer);

        //Sets the send button
        sendButton = (ImageButton) findViewById(R.id.send_button);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        // Starts disabled, because the box is empty, until the watcher or updateSendButtonState
        // enables it.
        sendButton.setEnabled(false);

        shareButton = (ImageButton)findViewById(R.id.share_button);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareButtonPressed();
                }
            }
        });

        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        invisibleLayout = new FrameLayout(context);

        int transparentColour;
        if (Build.VERSION.SDK_INT >= 23) {
            transparentColour = getContext().getResources().getColor(android.R.color.transparent, getContext().getTheme());
        } else {
            transparentColour = getContext().getResources().getColor(android.R.color.transparent);
        }
        invisibleLayout.setLayoutParams(params);
        // The false argument makes the popup non-focusable, so the text box keeps focus while it
        // is shown.
        invisiblePopup = new PopupWindow(invisibleLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, false);

        recordingAreaView = new RecordingAreaView(context);
        recordingAreaView.setVisibility(View.INVISIBLE);
        recordingAreaParent = new FrameLayout(context);
        recordingAreaParent.addView(recordingAreaView);

        //Sets up the LayoutParams.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The same WRAP_CONTENT params object is also given to recordingAreaView below.
        recordingAreaParent.setLayoutParams(params);

        recordingAreaView.setLayoutParams(params);
        recordingArea = new PopupWindow(recordingAreaParent, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, false);
        // Disabling clipping lets the popup extend past the screen edge, so the circle can stay
        // centred on a button near the edge.
        recordingArea.setClippingEnabled(false);

        recordingDelayHandler = new Handler();
        recordButton = (ImageButton) findViewById(R.id.record_button);
        recordButton.setOnTouchListener(recordButtonTouchListener);

        // Text longer than 1000 characters is cut by the filter, whether typed or pasted.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(CHAT_MAX_CHARS) });

        messageTextChangedWatcher = new TextWatcher() {

            // Set to true the first time any change starts from non-empty text and never cleared,
            // so from then on every change is reported to the listener.
            public boolean hadText;

            @Override
            public void beforeTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
                if (AppUtils2.isNotEmpty(text)) {
                    hadText = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                updateSendButtonState();
                // Changes that go from empty to empty, such as clearing an already empty box, are
                // not reported while hadText is still false.
                if (listener != null && (hadText || AppUtils2.isNotEmpty(text))) {
                    listener.onMessageTextChanged();
                }
            }
        };
        editText.addTextChangedListener(messageTextChangedWatcher);

        // Takes the singleton's callbacks, so the latest instance to run init or
        // registerChatInputListener is the one notified.
        VoiceNoteManager.INSTANCE.recordingListener = this;

        // Sets the initial button state. The update is posted, so it runs after layout is
        // attached.
        updateSendButtonState();
    }

    public void addTextChangedListener(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Tells the old listener that any recording is cancelled, then removes the record button's
     * touch listener so no new recording can start until registerChatInputListener puts it back.
     */
    public void deregisterChatEnterListener() {
        if (listener != null) {
            listener.onRecordingCancelled();
            listener = null;
        }
        VoiceNoteManager.INSTANCE.reset();
        recordButton.setOnTouchListener(null);
        if (recordingDelayHandler != null) {
            recordingDelayHandler.removeCallbacksAndMessages(null);
        }
        if (recordingArea != null) {
            recordingArea.dismiss();
        }
        if (invisiblePopup != null) {
            invisiblePopup.dismiss();
        }
        if (recordingTimer != null) {
            recordingTimer.setVisibility(GONE);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Gets the end cursor position in the text area. If there is a selection, then this is the end
     * of the selection.
     */
    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    public Editable getText() {
        return editText.getText();
    }

    public float getTextSize() {
        return editText.getTextSize();
    }

    /**
     * Drives the whole press, slide and release gesture for voice notes. The coordinates are
     * relative to the record button because the listener is attached to that button.
     */
    public OnTouchListener recordButtonTouchListener = new View.OnTouchListener() {

        @Override
        @SuppressLint({"Wakelock", "NewApi"})
        public boolean onTouch(View v, MotionEvent event) {

            final int action = event.getAction();
            final float posX = event.getX();
            final float posY = event.getY();
            final float touchDistance;
            // Any early return from this branch leaves downTouch false and no wake lock held.
            if (action == MotionEvent.ACTION_DOWN) {
                // A listener returning false from performPermissionCheck aborts the press. The
                // event is still consumed.
                if (listener != null && !listener.performPermissionCheck()) {
                    return true;
                }
                // The storage check can throw the two account exceptions. Each one is reported and
                // ends the press without recording.
                try {
                    if (!AppUtils2.isExternalStorageMounted()) {
                        Toast.makeText(getContext(), R.string.chat_unable_to_record_voice_note_not_enough_space, Toast.LENGTH_LONG).show();
                        return true;
                    }
                } catch (InvalidJidException e) {
                    ErrorReporter.getInstance().report(e);
                    return true;
                } catch (InvalidUsernameException e) {
                    ErrorReporter.getInstance().report(e);
                    return true;
                }
                // SCREEN_DIM keeps the screen on during recording, and ON_AFTER_RELEASE delays the
                // screen turning off after the lock is released on release or detach.
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "2go:voice_notes");
                wakeLock.acquire();

                if (listener != null) {
                    listener.onRecordButtonPressed();
                }

                // set the borderless textview size to the same as the edittext
                recordingTimer.getLayoutParams().height = editText.getHeight();
                // Sizing the timer to the text box lets it cover the box exactly while recording.
                recordingTimer.getLayoutParams().width = editText.getWidth();
                recordingTimer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_indicator, 0, 0, 0);
                recordingTimer.setTextColor(Color.BLACK);
                recordingTimer.setText(" 00:00");

                //Pops up the recording area
                final int[] location = { 0, 0 };

                // get the X,Y and move the audio recording area symmetrically over the button
                recordButton.getLocationOnScreen(location);

                final int x = location[0];
                final int y = location[1];

                // The colour of the recording area
                int currentViewColor = AppUtils.resolveThemeColor(getContext(), R.attr.chatInputViewRecordAreaDefaultColour, false);

                // The popup's top-left is set to the button centre minus the circle radius, so the
                // circle centres on the button. For example, a button at x=900 with width 100 and
                // radius 150 gives 900 + 50 - 150 = 800.
                recordingAreaView.setCircleColour(currentViewColor);

                //Show the recording area.
                recordingArea.showAtLocation((ViewGroup) getParent(), Gravity.NO_GRAVITY,
                        recordButton.getWidth() / 2 + x - recordingAreaView.getCircleRadius(),
                        recordButton.getHeight() / 2 + y - recordingAreaView.getCircleRadius());

                // Shown centred at full size for as long as the press lasts.
                invisiblePopup.showAtLocation((ViewGroup) getParent(), Gravity.CENTER, 0, 0);

                // Grows the circle from nothing to full size about its own centre over 300 ms.
                ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                anim.setDuration(300);
                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        recordingAreaView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Recording starts only after the grow animation ends, so a very quick tap
                        // may release before startRecording runs.
                        VoiceNoteManager.INSTANCE.startRecording(NoteType.VOICE_NOTE);

                        vibrator.vibrate(20);
                    }
                });

                recordingAreaView.startAnimation(anim);

                //Showing the timer
                recordingTimer.setAlpha(0.0f);
                // Fades the timer in over 300 ms. It hides the cursor and hint as the fade starts,
                // so only the timer shows in the box.
                recordingTimer.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        editText.setCursorVisible(false);
                        editText.setHint("");
                        recordingTimer.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recordingTimer.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).setDuration(300).alpha(1.0f).start();
                // Set last, so only a press that reached this point is counted as a click on
                // release.
                downTouch = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

                // performClick is triggered for accessibility. The rest of this branch runs
                // whether or not downTouch was set.
                if (downTouch) {
                    recordButton.performClick();
                    downTouch = false;
                }

                // Released here as well as on detach, and nulled so neither release runs twice.
                if (wakeLock != null) {
                    wakeLock.release();
                    wakeLock = null;
                }

                if (listener != null) {
                    listener.onRecordButtonRelease();
                }

                //Check if the user wishes to cancel the recording.
                touchDistance = (float) Math.sqrt(MessageBuilder.multiplyAdd(posY, recordButton.getHeight() / 2, posY - recordButton.getHeight() / 2, (posX - recordButton.getWidth() / 2) * (posX - recordButton.getWidth() / 2)));
                // The release position decides the outcome: outside the circle radius, as measured
                // from the button centre via MessageBuilder.multiplyAdd, the note is discarded,
                // and inside it is finished. ACTION_CANCEL uses the last known position the same
                // way.
                final boolean cancelled = touchDistance > recordingAreaView.getCircleRadius();
                if (cancelled) {
                    vibrator.vibrate(20);
                    Toast.makeText(ChatInputView.this.getContext(), R.string.chat_voice_note_cancelled, Toast.LENGTH_SHORT).show();
                    // reset discards the recording in progress, whereas finishRecording lets
                    // VoiceNoteManager call back onRecordingFinished.
                    VoiceNoteManager.INSTANCE.reset();
                } else {
                    VoiceNoteManager.INSTANCE.finishRecording(NoteType.VOICE_NOTE);
                }

                if (listener != null) {
                    if (cancelled) {
                        listener.onRecordingCancelled();
                    }
                }

                // Re-arms the near-limit warning for the next recording.
                warningGiven = false;
                updateSendButtonState();

                //Setting the timer color back to black if necessary.
                recordingTimer.setTextColor(Color.BLACK);

                //Animates the circle dissapearing.
                ScaleAnimation anim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                // Shrinks the circle over 300 ms. The view is hidden and both popups are dismissed
                // only when the shrink ends.
                anim.setDuration(300);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        recordingAreaView.setVisibility(INVISIBLE);

                        //Dismisses the recording area once the animation is done.
                        recordingArea.dismiss();
                        invisiblePopup.dismiss();
                    }
                });

                recordingAreaView.startAnimation(anim);

                //Animating the timer..
                recordingTimer.animate().setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the timer has faded out, the cursor and hint are restored for
                        // typing.
                        recordingTimer.setVisibility(GONE);
                        editText.setCursorVisible(true);
                        editText.setHint(R.string.chat_input_text_hint);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).setDuration(300).alpha(0.0f).start();
            } else if (action == MotionEvent.ACTION_MOVE) {

                //Turn the recording area red when the touch moves outside of it.
                float touchDistance2;
                // Same distance test as on release. The circle turns the alert colour while the
                // finger is outside it, which signals that letting go cancels.
                touchDistance2 = (float) Math.sqrt(MessageBuilder.multiplyAdd(posY, recordButton.getHeight() / 2, posY - recordButton.getHeight() / 2, (posX - recordButton.getWidth() / 2) * (posX - recordButton.getWidth() / 2)));

                if (touchDistance2 > recordingAreaView.getCircleRadius()) {
                    recordingAreaView.setCircleColour(getResources().getColor(R.color.recording_area_alert));
                } else {
                    int currentViewColor = AppUtils.resolveThemeColor(getContext(), R.attr.chatInputViewRecordAreaDefaultColour, false);
                    recordingAreaView.setCircleColour(currentViewColor);
                }
            }
            // Always consumes the event. Returning false on ACTION_DOWN would stop the MOVE and UP
            // events from reaching this listener.
            return true;
        }
    };

    /**
     * Whitespace-only text counts as empty, so "   " gives false.
     */
    public boolean isSendButtonEnabled() {
        return editText != null && editText.getText().toString().trim().length() > 0;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases any wake lock left held if the view leaves the window mid-press.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (recordingDelayHandler != null) {
            recordingDelayHandler.removeCallbacksAndMessages(null);
        }
        if (recordingArea != null) {
            recordingArea.dismiss();
        }
        if (invisiblePopup != null) {
            invisiblePopup.dismiss();
        }
        // Also notifies the listener of a cancel and resets VoiceNoteManager.
        deregisterChatEnterListener();
        VoiceNoteManager.INSTANCE.reset();
        // Clears the singleton's listener unconditionally, even if another instance registered
        // after this one.
        VoiceNoteManager.INSTANCE.recordingListener = null;
    }

    @Override
    public void onRecordingError(String s) {
        // Posted so the vibration and toast run on the UI thread.
        final String errorMessage = s;
        post(new Runnable() {

            @Override
            public void run() {
                vibrator.vibrate(20);
                Toast.makeText(ChatInputView.this.getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onRecordingFinished(String filePath, long durationMillis, List<Integer> peakLevelSamples, boolean longEnough) {
        // Vibrates on every finish. The listener hears only about notes that are long enough.
        vibrator.vibrate(20);
        if (longEnough) {
            if (listener != null) {
                listener.onRecordingFinished(filePath, durationMillis);
            }
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    // Dividing the minimum duration by 1000 gives whole seconds, which selects the
                    // plural form. For example, 2000 ms gives 2.
                    int minVoiceNoteDurationMillis = (int) (VoiceNoteManager.INSTANCE.getMinDurationMillis(NoteType.VOICE_NOTE) / 1000);
                    final CharSequence message = getResources().getQuantityText(
                            R.plurals.chat_voice_note_not_long_enough, minVoiceNoteDurationMillis);
                    Toast.makeText(ChatInputView.this.getContext(), message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onRecordingProgressChanged(final long durationMillis) {
        // Formats minutes and seconds with two digits each. For example, 75000 ms shows " 01:15".
        post(new Runnable() {

            @Override
            public void run() {

                // Set the time text field
                recordingTimer.setText(String.format(" %02d:%02d", durationMillis / 1000 / 60, durationMillis / 1000 % 60));
            }
        });

        // From this point on the check runs on the caller's thread. Only the warning colour change
        // is posted.
        final long maxDurationMillis = VoiceNoteManager.INSTANCE.getMaxDurationMillis(NoteType.VOICE_NOTE);

        // Logic for ending the recording if the max time has been reached or if the user is nearing the max time of the recording.
        if (durationMillis >= maxDurationMillis) {

            // At or past the limit the recorder is stopped and the timer turns red, and
            // warningGiven is re-armed.
            vibrator.vibrate(100);

            recordingTimer.setTextColor(Color.RED);

            VoiceNoteManager.INSTANCE.stopRecorder();

            warningGiven = false;

        } else if ((durationMillis >= maxDurationMillis - 5000) && !warningGiven) {

            // Within 5 s of the limit, a double-pulse pattern with repeat -1 plays once.
            // warningGiven keeps it from firing again on later progress ticks. With a 60000 ms
            // limit it fires at the first tick at or after 55000 ms.
            vibrator.vibrate(new long[] { 0, 100, 100, 100 }, -1);

            post(new Runnable() {

                @Override
                public void run() {
                    recordingTimer.setTextColor(Color.RED);
                }
            });

            warningGiven = true;
        }
    }

    @Override
    public void onRecordingStarted() {
        post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ChatInputView.this.getContext(), R.string.chat_voice_note_recording_start, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void registerChatInputListener(ChatInputListener listener) {
        // Ignores null, so passing null cannot clear the listener; use deregisterChatEnterListener
        // for that. Also re-attaches the record button touch listener that deregistration removes,
        // and takes back the recording callbacks that another screen may have taken meanwhile.
        if (listener != null) {
            this.listener = listener;
            recordButton.setOnTouchListener(recordButtonTouchListener);
            VoiceNoteManager.INSTANCE.recordingListener = this;
        }
    }

    public void removeTextChangedListener(TextWatcher textWatcher) {
        editText.removeTextChangedListener(textWatcher);
    }

    /**
     * Sends only when a listener exists and the trimmed text is non-empty, and clears the box only
     * if onSendMessage returns true.
     */
    public void sendMessage() {
        if (listener != null && editText != null && editText.getText().toString().trim().length() > 0
                && listener.onSendMessage(editText.getText())) {
            //The listener returns true if the message should be cleared.
            editText.removeTextChangedListener(messageTextChangedWatcher);
            // The watcher is detached around the clear so that clearing is not reported as a text
            // change to the listener.
            editText.setText(""); // clear the text
            editText.requestFocus();
            editText.addTextChangedListener(messageTextChangedWatcher);
            // Needed because the detached watcher did not see the clear.
            updateSendButtonState();
        }
    }

    public void setCanRecord(boolean canRecord) {
        // A request to record on a device without a microphone is forced to false. For example,
        // setCanRecord(true) on such a device leaves canRecordAudio false and shows only the send
        // button.
        if (!GoApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE) && canRecord) {
            //if device doesn't support a microphone but recording is requested, set it to false and update the send button
            canRecordAudio = false;
            updateSendButtonState();
        } else {
            canRecordAudio = canRecord;
            updateSendButtonState();
        }
    }

    public void setEmoEditTextEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean val) {
        // Also enables or disables the text box and send button directly. The send button can then
        // be enabled over empty text until the next updateSendButtonState.
        super.setEnabled(val);
        setEmoEditTextEnabled(val);
        setSendButtonEnabled(val);
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public void setSelection(int start, int stop) {
        editText.setSelection(start, stop);
    }

    public void setSendButtonEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void showSoftInput() {
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Animates the send button in and out as a replacement for the record button.
     */
    public void updateSendButtonState() {
        post(new Runnable() {

            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Skipped while recording, so typing cannot swap the buttons under a held record
                // button.
                if (VoiceNoteManager.INSTANCE.recording) {
                    return;
                }
                // Record and send are mutually exclusive: with text, send is enabled and record
                // disabled, and without text the reverse.
                final boolean enabled = isSendButtonEnabled();

                // disable the record button while there is text to send
                recordButton.setEnabled(!enabled);
                sendButton.setEnabled(enabled);
                if (canRecordAudio) {
                    // Visibility is set at the start of a fade-in and at the end of a fade-out, so
                    // the button stays visible until its 200 ms fade to zero completes.
                    sendButton.animate().alpha(enabled ? 1.0f : 0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (!enabled) {
                                sendButton.setVisibility(INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (enabled) {
                                sendButton.setVisibility(VISIBLE);
                            }
                        }
                    });

                    recordButton.animate().alpha(enabled ? 0.0f : 1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (enabled) {
                                recordButton.setVisibility(INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (!enabled) {
                                recordButton.setVisibility(VISIBLE);
                            }
                        }
                    });
                } else {
                    // Without recording, the record button is hidden entirely and send stays
                    // visible, enabled only when there is text.
                    recordButton.setVisibility(GONE);
                    sendButton.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * @see View#View(Context)
     */
    public ChatInputView(Context context) {
        this(context, null);
    }

    /**
     * @see View#View(Context, AttributeSet)
     */
    public ChatInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @see View#View(Context, AttributeSet, int)
     */
    public ChatInputView(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor funnels here, so init runs exactly once per instance.
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Callbacks from the input bar to its screen. All calls are skipped while no listener is
     * registered.
     */
    public static interface ChatInputListener {

        void onMessageTextChanged();

        void onRecordButtonPressed();

        void onRecordButtonRelease();

        void onRecordingCancelled();

        void onRecordingFinished(String filePath, long durationMillis);

        /**
         * Returning true tells sendMessage to clear the text box.
         */
        boolean onSendMessage(Editable text);

        void onShareButtonPressed();

        /**
         * Called on each record press. Returning false ends the press before any recording setup.
         */
        boolean performPermissionCheck();
    }

}
