/*
 * Clears FeatureFlags.requestPending when a request fails to send; a sent request leaves it set.
 */
package app.chat;

import app.commands.ServerRequest;

public final class ResetGuardListener implements ServerRequest.SendCallback {
    @Override
    public void onRequestSendFailed() {
        FeatureFlags.requestPending = false;
    }

    @Override
    public void onRequestSent() {
    }
}
