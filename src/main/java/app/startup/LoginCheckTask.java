/*
 * When run, marks all contacts offline unless the connection manager reports LOGGED_IN.
 */
package app.startup;

import app.connection.ConnectionManager;

import app.chat.ContactRepository;

import im.twogo.goservice.GoService;

public class LoginCheckTask implements Runnable {
    public LoginCheckTask(GoService goService) {
    }

    @Override
    public void run() {
        if (ConnectionManager.INSTANCE.getLoginState() != ConnectionManager.LoginState.LOGGED_IN) {
            ContactRepository.INSTANCE.setAllOffline();
        }
    }
}
