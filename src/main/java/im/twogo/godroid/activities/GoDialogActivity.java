/*
 * Abstract base for activities shown as popup dialogs: onCreate applies the dialog theme and
 * inflates a frame with a title bar and an empty content container. The title comes from saved
 * state when there is any, otherwise from the DIALOG_TITLE intent extra, which
 * setGoDialogIntentExtras writes. Subclasses add their body with setScreenContent after
 * super.onCreate. The dialog turns off connWindow and message dequeuing, and the connection
 * callbacks are empty overrides that ignore connection events.
 */
package im.twogo.godroid.activities;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.connection.ConnectionManager;

import im.twogo.gomatch.R;

import app.core2.AppUtils2;

import app.core.text.TextFormatter;

/**
 * A base activity class to be used by popup dialogs.
 */
public abstract class GoDialogActivity extends GoActivity {

    public static final String DIALOG_TITLE = "dialog_title";

    public FrameLayout contentLayout;
    public TextView titleText;
    public CharSequence title;

    @Override
    public void setTitle(final CharSequence title) {
        // Keeps the title so onSaveInstanceState can store it. This method needs titleText, so it
        // must not be called before onCreate has bound it.
        this.title = title;
        titleText.setText(title);
    }

    @Override
    public void setTitle(final int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * Sets the content of the dialog.
     *
     * @param layoutResourceId
     *            The layout for the dialog.
     */
    public View setScreenContent(final int layoutResourceId) {
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent, so the root's layout_* attributes are not
        // applied when it is added to the frame.
        final View view = layoutInflater.inflate(layoutResourceId, null);
        contentLayout.addView(view);
        return view;
    }

    /**
     * Stores dialogTitle in the intent extras as the dialog's title.
     */
    public static void setGoDialogIntentExtras(final Intent serviceIntent, final String dialogTitle) {
        // The caller passes the intent that starts the dialog activity; onCreate reads this extra
        // when there is no saved state.
        serviceIntent.putExtra(DIALOG_TITLE, dialogTitle);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setTheme(R.style.LightCustomDialog);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.go_dialog_activity_view);

        //dialog shouldn't have a connWindow
        connWindow.setEnabled(false);

        // Set after super.onCreate, so the values from the base class apply only until this point.
        allowMessageDequeing = false;
        contentLayout = (FrameLayout) findViewById(R.id.dialog_content_container);
        titleText = (TextView) findViewById(R.id.dialog_window_title);

        // Extract parameters
        final Intent intent = getIntent();

        // Saved state takes priority over the intent, so a recreated dialog keeps the formatted
        // title it already showed.
        CharSequence titleSequence = "";
        if (savedInstanceState != null) {
            titleSequence = savedInstanceState.getCharSequence(DIALOG_TITLE);
        } else if (intent != null) {
            final String castShowSequence = TextFormatter.replaceDoubleSpaces(intent.getStringExtra(DIALOG_TITLE));
            titleSequence = AppUtils2.formatText(castShowSequence);
        }
        setTitle(titleSequence);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the formatted CharSequence itself, so a restore does not have to format the text
        // again.
        outState.putCharSequence(DIALOG_TITLE, title);
    }

    @Override
    public void onApplicationStateChange(final ConnectionManager.ConnectionState connectionState, final ConnectionManager.LoginState loginState) {
    }

    @Override
    public void onConnectionStateChange(final ConnectionManager.ConnectionState connectionState, final ConnectionManager.LoginState loginState) {
    }

    @Override
    public void onSocketSendFailed() {
    }
    
    @Override
    public void onUnsolicitedCommand(final String command, final String... args) {
    }

}
