/*
 * Builds a rate-us info message from the first four arguments and queues it on the message
 * dispatcher.
 */
package app.commands;

import app.ui.rating.RateUsInfoMessage;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.text.TextFormatter;

import app.chat.MessageDispatcher;

public final class MessageHandler implements CommandHandler {
    @Override
    public void execute(String... args) {
        String rateKey = args[0];
        String titleMsg = args[1];
        String descMsg = args[2];
        // The default of 3 is kept when args[3] fails to parse. The failure is recorded to
        // Crashlytics instead of dropping the message.
        int actionMode = 3;
        try {
            actionMode = TextFormatter.parseInt(args[3]);
        } catch (TextFormatter.NumberParseException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        MessageDispatcher.instance.enqueue(new RateUsInfoMessage(rateKey, titleMsg, descMsg, actionMode), false);
    }
}
