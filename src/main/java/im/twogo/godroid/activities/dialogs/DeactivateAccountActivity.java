/*
 * Asks the user why they want to deactivate their account, sends the chosen reason to the server
 * and reacts to its answer. Picking one of eight radio buttons sets deactivateReason through
 * onRadioButtonClicked and enables the Deactivate button; a free-text box appears only for the
 * OTHER reason. Pressing Deactivate swaps the form for a loading view and dispatches a
 * ServerRequest carrying the reason number and any extra text. On success the app logs out and
 * goes to FacebookLoginActivity; on refusal the screen closes and the server's message is queued
 * as an alert.
 */
package im.twogo.godroid.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.commands.AdRequest;
import app.commands.CallbackRegistry;
import app.commands.ServerRequest;
import app.core.GoApplication;
import app.chat.MessageDispatcher;
import app.core2.AppUtils2;
import app.core2.GoAlertAction;
import app.core2.GoAuthErrorAction;

import im.twogo.godroid.activities.GoDialogActivity;
import im.twogo.godroid.activities.login.FacebookLoginActivity;
import im.twogo.gomatch.R;
import im.twogo.goservice.GoService;

public final class DeactivateAccountActivity extends GoDialogActivity {
    /**
     * Each reason carries the number sent to the server and saved across recreation. NONE, at -1,
     * marks that nothing is selected yet.
     */
    public enum DeactivateReason {
        NONE(-1),
        TEMPORARY(0),
        UNSAFE(1),
        NOT_USEFUL(2),
        PRIVACY(3),
        MULTIPLE_ACCOUNTS(4),
        EXPENSIVE(5),
        NOT_WORKING(6),
        OTHER(7);

        public final int value;

        DeactivateReason(int value) {
            this.value = value;
        }

        /**
         * Finds the reason with a matching number by scanning values(), so 4 returns
         * MULTIPLE_ACCOUNTS. Negative numbers, including NONE's -1, and any number above 7 throw
         * IllegalArgumentException.
         */
        public static DeactivateReason getEnum(int value) {
            if (value < 0) {
                throw new IllegalArgumentException();
            }

            for (DeactivateReason v : DeactivateReason.values()) {
                if (value == v.getValue()) {
                    return v;
                }
            }

            throw new IllegalArgumentException();
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Gives the bare number rather than the constant's name, so OTHER prints as "7".
         */
        @Override
        public String toString() {
            return String.valueOf(getValue());
        }
    }

    /**
     * Bundle keys under which the selected reason's number and the optional text survive activity
     * recreation.
     */
    public static final String EXTRA_SELECTED_REASON = "selected_reason";
    public static final String EXTRA_OPTIONAL_REASON_TEXT = "reason_text";

    public ScrollView contentView;
    public RelativeLayout loadingView;
    public TextView messageView;
    public RadioButton radioTemporary;
    public RadioButton radioUnsafe;
    public RadioButton radioNotUseful;
    public RadioButton radioPrivacy;
    public RadioButton radioMultipleAccounts;
    public RadioButton radioExpensive;
    public RadioButton radioNotWorking;
    public RadioButton radioOther;
    public EditText optionalDescriptionView;
    public Button deactivateButton;
    public Button cancelButton;

    public String optionalText;
    public DeactivateReason deactivateReason;

    /**
     * This ticket from the shared CallbackRegistry ties the deactivate request to its response. It
     * is created once per activity instance, when the field is initialised.
     */
    public final AdRequest handler = CallbackRegistry.INSTANCE.createTicket();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setScreenContent(R.layout.activity_deactivate_account);

        this.contentView = this.findViewById(R.id.deactivate_content_view);
        this.loadingView = this.findViewById(R.id.deactivate_loading_view);
        this.messageView = this.findViewById(R.id.deactivate_message);
        this.radioTemporary = this.findViewById(R.id.radio_temporary);
        this.radioUnsafe = this.findViewById(R.id.radio_unsafe);
        this.radioNotUseful = this.findViewById(R.id.radio_not_useful);
        this.radioPrivacy = this.findViewById(R.id.radio_privacy);
        this.radioMultipleAccounts = this.findViewById(R.id.radio_multiple_accounts);
        this.radioExpensive = this.findViewById(R.id.radio_expensive);
        this.radioNotWorking = this.findViewById(R.id.radio_not_working);
        this.radioOther = this.findViewById(R.id.radio_other);
        this.optionalDescriptionView = this.findViewById(R.id.deactivate_description);
        this.deactivateButton = this.findViewById(R.id.deactivate_ok_button);
        this.cancelButton = this.findViewById(R.id.deactivate_cancel_button);

        // Defaults for a fresh start are no text and no reason, which leaves the Deactivate button
        // disabled below.
        this.optionalText = "";
        this.deactivateReason = DeactivateReason.NONE;
        if (savedInstanceState != null) {
            this.optionalText = savedInstanceState.getString(EXTRA_OPTIONAL_REASON_TEXT);
            int selectedReason = savedInstanceState.getInt(EXTRA_SELECTED_REASON);
            // NONE is saved as -1, which getEnum rejects
            if (selectedReason >= 0) {
                this.deactivateReason = DeactivateReason.getEnum(selectedReason);
            }
        }

        this.optionalDescriptionView.setText(this.optionalText);
        // The button starts disabled and only a selected reason turns it back on, so it cannot be
        // pressed until a reason is chosen. After recreation the switch also re-checks the
        // matching radio and shows the description box only for OTHER.
        this.deactivateButton.setEnabled(false);
        switch (this.deactivateReason) {
            case NONE:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.deactivateButton.setEnabled(false);
                break;
            case TEMPORARY:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.radioTemporary.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
            case UNSAFE:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.radioUnsafe.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
            case NOT_USEFUL:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.radioNotUseful.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
            case PRIVACY:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.radioPrivacy.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
            case MULTIPLE_ACCOUNTS:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.radioMultipleAccounts.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
            case EXPENSIVE:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.radioExpensive.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
            case NOT_WORKING:
                this.optionalDescriptionView.setVisibility(View.GONE);
                this.radioNotWorking.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
            case OTHER:
                this.optionalDescriptionView.setVisibility(View.VISIBLE);
                this.radioOther.setChecked(true);
                this.deactivateButton.setEnabled(true);
                break;
        }

        // Every radio shares onRadioButtonClicked, which tells them apart by view id.
        this.radioTemporary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.radioUnsafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.radioNotUseful.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.radioPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.radioMultipleAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.radioExpensive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.radioNotWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.radioOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioButtonClicked(v);
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes the screen; nothing is sent.
                DeactivateAccountActivity.this.finish();
            }
        });

        this.deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null reason closes the screen without sending anything.
                if (DeactivateAccountActivity.this.deactivateReason == null) {
                    DeactivateAccountActivity.this.finish();
                } else {
                    // The typed text is copied into optionalText, or "" if the box is empty,
                    // before the request is built. This is the value onSaveInstanceState later
                    // stores.
                    Editable editableOptionalText = DeactivateAccountActivity.this.optionalDescriptionView.getText();
                    if (AppUtils2.isNotEmpty(editableOptionalText)) {
                        DeactivateAccountActivity.this.optionalText = editableOptionalText.toString();
                    } else {
                        DeactivateAccountActivity.this.optionalText = "";
                    }
                    /* Show progress while the request is pending. */
                    DeactivateAccountActivity.this.showLoading();

                    /* Send the deactivate request. */
                    ServerRequest request = new ServerRequest(AdRequest.AD_SPEC, DeactivateAccountActivity.this.handler);
                    // The first argument is the reason's number as text, for example "2" for
                    // NOT_USEFUL. The typed text is added as a second argument only when the
                    // reason is OTHER and the box is not empty, so text typed under OTHER is not
                    // sent after switching to another reason.
                    request.args.add(String.valueOf(DeactivateAccountActivity.this.deactivateReason.getValue()));
                    if (AppUtils2.isNotEmpty(editableOptionalText) && DeactivateAccountActivity.this.deactivateReason == DeactivateReason.OTHER) {
                        String optionalText = editableOptionalText.toString();
                        request.args.add(optionalText);
                    }
                    // A failed send puts the form back on screen, which also lets the user press
                    // Deactivate again. The view change is posted with runOnUiThread because it
                    // touches views.
                    request.listener = new ServerRequest.SendCallback() {
                        @Override
                        public void onRequestSent() {
                            // ignore
                        }

                        @Override
                        public void onRequestSendFailed() {
                            DeactivateAccountActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DeactivateAccountActivity.this.showContent();
                                }
                            });
                        }
                    };
                    request.responseHandler = new ServerRequest.ResponseHandler() {
                        @Override
                        public boolean onResponse(String request, String... arguments) {
                            // The response is read as three positional arguments: a status, a
                            // title and a message, so it must carry at least three. A status of
                            // "0" takes the logout path, and any other value takes the refusal
                            // path.
                            String successByte = arguments[0];
                            final String title = arguments[1];
                            final String message = arguments[2];

                            if ("0".equals(successByte)) {
                                DeactivateAccountActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The "logout" and "killApp" extras are dropped from this
                                        // screen's intent before the login screen is started and
                                        // this one finishes.
                                        Intent i = DeactivateAccountActivity.this.getIntent();
                                        i.removeExtra("logout");
                                        i.removeExtra("killApp");
                                        FacebookLoginActivity.startActivity(DeactivateAccountActivity.this, false);
                                        DeactivateAccountActivity.this.finish();
                                    }
                                });
                                // Logout runs once the service is available, separately from the
                                // UI work posted above. The dispatcher's queues are cleared before
                                // the enqueue, so the server's title and message are added to the
                                // emptied queues.
                                GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
                                    @Override
                                    public void onGoServiceReady(GoService service) {
                                        /*
                                         * Log out and queue the server's message.
                                         */
                                        service.logout(true);
                                        MessageDispatcher dispatcher = MessageDispatcher.instance;
                                        dispatcher.clearQueues();
                                        GoAuthErrorAction action = new GoAuthErrorAction(title, message, 99);
                                        dispatcher.enqueue(action, false);
                                    }
                                });
                            } else {
                                /*
                                 * Request refused: close this screen and show the
                                 * server's message.
                                 */
                                DeactivateAccountActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeactivateAccountActivity.this.finish();
                                    }
                                });
                                // The alert is queued at once, while the finish above is posted to
                                // the UI thread.
                                GoAlertAction action = new GoAlertAction(title, message);
                                MessageDispatcher dispatcher = MessageDispatcher.instance;
                                dispatcher.enqueue(action, false);
                            }
                            return true;
                        }
                    };
                    // Both callbacks are attached before dispatch, so even an early failure or
                    // response already finds them set.
                    request.dispatch();
                }
            }
        });

        // The screen opens with the form visible and the loading view hidden. The two swap only
        // once Deactivate is pressed.
        this.setTitle(R.string.deactivate_dialog_title);
        this.messageView.setText(R.string.deactivate_dialog_message);
        this.showContent();
    }

    /**
     * The hidden view uses INVISIBLE rather than GONE, so it keeps its place in the layout while
     * the other one is shown.
     */
    private void showContent() {
        this.contentView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Hiding the form while the request is pending stops a second press of Deactivate until a send
     * failure calls showContent again.
     */
    private void showLoading() {
        this.contentView.setVisibility(View.INVISIBLE);
        this.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // NONE is stored as -1, which onCreate skips on restore. The text comes from the
        // optionalText field, which changes only when Deactivate is pressed, and "" is stored when
        // the description box is empty.
        outState.putInt(EXTRA_SELECTED_REASON, this.deactivateReason.value);
        if (AppUtils2.isNotEmpty(this.optionalDescriptionView.getText())) {
            outState.putString(EXTRA_OPTIONAL_REASON_TEXT, this.optionalText);
        } else {
            outState.putString(EXTRA_OPTIONAL_REASON_TEXT, "");
        }
        super.onSaveInstanceState(outState);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, DeactivateAccountActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Only a newly checked button changes state: it records its reason and enables Deactivate. The
     * description box is shown for radio_other and hidden for the other seven. A click on a view
     * that is not checked, or whose id matches none of the eight, leaves everything as it was.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_temporary:
                if (checked) {
                    this.deactivateReason = DeactivateReason.TEMPORARY;
                    this.optionalDescriptionView.setVisibility(View.GONE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
            case R.id.radio_unsafe:
                if (checked) {
                    this.deactivateReason = DeactivateReason.UNSAFE;
                    this.optionalDescriptionView.setVisibility(View.GONE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
            case R.id.radio_not_useful:
                if (checked) {
                    this.deactivateReason = DeactivateReason.NOT_USEFUL;
                    this.optionalDescriptionView.setVisibility(View.GONE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
            case R.id.radio_privacy:
                if (checked) {
                    this.deactivateReason = DeactivateReason.PRIVACY;
                    this.optionalDescriptionView.setVisibility(View.GONE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
            case R.id.radio_multiple_accounts:
                if (checked) {
                    this.deactivateReason = DeactivateReason.MULTIPLE_ACCOUNTS;
                    this.optionalDescriptionView.setVisibility(View.GONE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
            case R.id.radio_expensive:
                if (checked) {
                    this.deactivateReason = DeactivateReason.EXPENSIVE;
                    this.optionalDescriptionView.setVisibility(View.GONE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
            case R.id.radio_not_working:
                if (checked) {
                    this.deactivateReason = DeactivateReason.NOT_WORKING;
                    this.optionalDescriptionView.setVisibility(View.GONE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
            case R.id.radio_other:
                if (checked) {
                    this.deactivateReason = DeactivateReason.OTHER;
                    this.optionalDescriptionView.setVisibility(View.VISIBLE);
                    this.deactivateButton.setEnabled(true);
                }
                break;
        }
    }
}
