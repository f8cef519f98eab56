/*
 * Shows a confirm dialog for one in-app purchase and starts the billing purchase flow when the
 * user accepts. startActivity packs the message, button labels, title and the Parcelable purchase
 * option into the intent. onCreate reads them back, fills the price into the message and wires the
 * two buttons. From onPostResume until onStop the dialog is the shared BillingManager's listener,
 * and it closes itself when a purchase of its own sku has been processed.
 */
package im.twogo.godroid.activities.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import im.twogo.godroid.activities.GoDialogActivity;
import im.twogo.gomatch.R;

import java.util.List;

import app.billing.BillingManager;
import app.billing.OptionsUpdateNotifier;
import app.billing.Sku;
import app.billing.offer.Purchase;

import app.core2.AppUtils2;

import app.core.text.TextFormatter;

import views.FormattingTextView;

public final class AdHocPlayBillingDialogActivity extends GoDialogActivity
        implements BillingManager.BillingListener {
    public static final String LOG_TAG = "AdHocPlayBilling";
    public static final String DIALOG_MESSAGE = "dialog_message";
    public static final String DIALOG_NEGATIVE_BUTTON_TEXT = "dialog_negative_button_text";
    public static final String DIALOG_POSITIVE_BUTTON_TEXT = "dialog_positive_button_text";
    public static final String DIALOG_PURCHASE_OPTION = "purchase_option";

    public FormattingTextView messageView;
    public Button positiveButton;
    public Button negativeButton;

    public String messageText;
    public String positiveButtonText;
    public String negativeButtonText;
    public Purchase purchaseOption;

    /**
     * Create a new AdHocPlayBillingDialogActivity using the given parameters and start it.
     *
     * @param activity           the current activity.
     * @param purchaseOption     the purchase option for purchase.
     * @param title              the title of the dialog.
     * @param message            the message to display on the dialog.
     * @param positiveButtonText the text to display on the positive button.
     * @param negativeButtonText the text to display on the negative button.
     */
    public static void startActivity(Activity activity, Purchase purchaseOption, String title,
                                     String message, String positiveButtonText,
                                     String negativeButtonText) {
        Intent i = new Intent(activity, AdHocPlayBillingDialogActivity.class);
        i.putExtra(DIALOG_MESSAGE, message);
        i.putExtra(DIALOG_POSITIVE_BUTTON_TEXT, positiveButtonText);
        i.putExtra(DIALOG_NEGATIVE_BUTTON_TEXT, negativeButtonText);
        i.putExtra(DIALOG_PURCHASE_OPTION, purchaseOption);
        setGoDialogIntentExtras(i, title);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = this.setScreenContent(R.layout.adhoc_playbilling_dialog_view);
        this.messageView = contentView.findViewById(R.id.go_alert_message);
        this.positiveButton = contentView.findViewById(R.id.go_alert_positive_button);
        this.negativeButton = contentView.findViewById(R.id.go_alert_negative_button);

        Intent intent = this.getIntent();
        this.messageText = intent.getStringExtra(DIALOG_MESSAGE);
        this.positiveButtonText = intent.getStringExtra(DIALOG_POSITIVE_BUTTON_TEXT);
        this.negativeButtonText = intent.getStringExtra(DIALOG_NEGATIVE_BUTTON_TEXT);
        this.purchaseOption = intent.getParcelableExtra(DIALOG_PURCHASE_OPTION);

        // Every "{}" in the message becomes the option's price, so "Buy for {}" with a price of
        // "$1.99" reads "Buy for $1.99". The message and purchase option extras must both be
        // present, since neither is checked for null before use.
        this.messageText = this.messageText.replace("{}", this.purchaseOption.getPrice());
        CharSequence formattedMessage = AppUtils2.formatText(TextFormatter.replaceDoubleSpaces(this.messageText));
        this.messageView.setTextAndFormat(formattedMessage);
        this.positiveButton.setText(this.positiveButtonText);
        this.negativeButton.setText(this.negativeButtonText);

        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog finishes as soon as the flow is launched. Its onStop then clears the
                // BillingManager listener.
                BillingManager.INSTANCE.launchPurchaseFlow(AdHocPlayBillingDialogActivity.this,
                        AdHocPlayBillingDialogActivity.this.purchaseOption);
                finish();
            }
        });

        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        BillingManager billingManager = BillingManager.INSTANCE;
        // Registering on every resume rebinds the listener whenever the dialog returns to the
        // front. The OptionsUpdateNotifier is posted to the billing manager's handler, so it runs
        // after this method returns rather than inside it.
        billingManager.listener = AdHocPlayBillingDialogActivity.this;
        billingManager.handler.post(new OptionsUpdateNotifier(billingManager));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shared listener field is set to null whatever it holds at this point, so billing
        // callbacks stop reaching the dialog once it is no longer visible.
        BillingManager.INSTANCE.listener = null;
    }

    @Override
    public void onPurchaseProcessed(final Sku sku) {
        sku.toString();
        // The check and the finish run on the UI thread. Purchases of any other sku are ignored,
        // and so are repeat calls once finishing has begun.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only finish for the sku selected in this dialog.
                if (!isFinishing() && purchaseOption.getSku().equals(sku)) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onProcessingPurchase() {
        // ignore
    }

    @Override
    public void onBillingOptionsUpdated(List<Purchase> updatedOfferings) {
        if (updatedOfferings != null) {
            updatedOfferings.size();
        }
    }
}
