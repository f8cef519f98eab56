/*
 * Shows a one-button error dialog that back press cannot close and, when its OK button is pressed,
 * returns a caller-supplied code as the activity result instead of RESULT_OK.
 */
package im.twogo.godroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Error dialog that carries a result code in its intent extras.
 */
public class GoAuthErrorDialogActivity extends GoAlertDialogActivity {

    public static final String RESULT_CODE = "result_code";
    /**
     * Defaults to -1 when the extra is missing, which is the value of Activity.RESULT_OK.
     */
    public int resultCode = -1;

    public static void startGoAuthErrorDialogActivity(Activity activity, String dialogTitle,
                                                       String dialogMessage, int resultCode) {
        Intent intent = new Intent(activity, GoAuthErrorDialogActivity.class);
        String neutralText = activity.getResources().getString(android.R.string.ok);
        intent.putExtra(RESULT_CODE, resultCode);

        // Empty positive and negative text leaves OK alone in the negative slot, and false blocks
        // back press.
        setGoAlertDialogIntentExtras(intent, dialogTitle, dialogMessage, "", "",
                neutralText, false);

        activity.startActivityForResult(intent, 112);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate has shown the dialog, which is enough since the code is only
        // used on click.
        resultCode = getIntent().getIntExtra(RESULT_CODE, -1);
    }

    public void onNeutralButtonClicked(View view) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onNeutralButtonClicked() {
        onNeutralButtonClicked(null);
    }
}
