/*
 * Holds at most one PacketSender that must wait for login, and starts it when ConnectionManager
 * reports the logged-in state. The single instance registers itself with ConnectionManager when
 * the class is first used.
 */
package app.chat;

import app.connection.ConnectionManager;

import app.core2.PacketSender;

public class LoginStartListener implements ConnectionManager.ConnectionListener {
    public static final LoginStartListener INSTANCE = new LoginStartListener();

    public volatile PacketSender pendingService;

    public LoginStartListener() {
        ConnectionManager.INSTANCE.addListener(this);
    }

    @Override
    public void onConnectionStateChange(ConnectionManager.ConnectionState state, ConnectionManager.LoginState loginState) {
    }

    @Override
    public void onApplicationStateChange(ConnectionManager.ConnectionState state, ConnectionManager.LoginState loginState) {
        // The sender is started once and then cleared, so later login events do nothing until
        // another sender is stored; the field is volatile, so a sender stored from another thread
        // is seen here.
        if (loginState == ConnectionManager.LoginState.LOGGED_IN && pendingService != null) {
            pendingService.start();
            pendingService = null;
        }
    }

    @Override
    public void onSocketSendFailed() {
    }
}
