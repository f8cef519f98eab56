/*
 * Answers the login challenge once GoService is available. It reads the saved username and
 * password, signs the Base64-decoded challenge with HMAC-MD5 keyed by the lowercased password, and
 * sends the Base64 result in an LI2 command. If either credential is empty, the service is logged
 * out instead of sending anything.
 */
package app.commands;

import android.util.Base64;

import app.chat.MessageQueue;
import app.connection.ConnectionManager;
import app.core.GoApplication;
import app.core2.AppPrefs;
import app.core2.AppUtils2;

import im.twogo.goservice.GoService;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the server's login challenge with the stored credentials.
 */
public final class LoginHandler implements CommandHandler {

    @Override
    public void execute(final String... args) {
        // The work runs in the service callback rather than in execute; args is final so the
        // anonymous class can read it later.
        GoApplication.getAppInstance().getServiceAsync(new GoApplication.GoServiceCallback() {
            @Override
            public void onGoServiceReady(GoService service) {
                String challenge = args[0];
                String username = AppPrefs.getString("username", "");
                String password = AppPrefs.getString("password", "");
                if (AppUtils2.isNotEmpty(username) && AppUtils2.isNotEmpty(password)) {
                    // generate response hash
                    byte[] key = password.toLowerCase(Locale.US).getBytes();
                    // The challenge arrives as Base64 text, and the raw decoded bytes are what get
                    // signed.
                    byte[] challengeBytes = Base64.decode(challenge, Base64.NO_WRAP);
                    byte[] hash;
                    try {
                        Mac mac = Mac.getInstance("HmacMD5");
                        mac.init(new SecretKeySpec(key, "HmacMD5"));
                        hash = mac.doFinal(challengeBytes);
                    } catch (InvalidKeyException | NoSuchAlgorithmException e) {
                        // Without a MAC there is no response to send, so the login stops with an
                        // unchecked exception inside the callback.
                        throw new RuntimeException("Could not generate response");
                    }
                    byte[] encodedHash = Base64.encode(hash, Base64.NO_WRAP);
                    String response = new String(encodedHash);
                    if (AppUtils2.isNotEmpty(username) && AppUtils2.isNotEmpty(response)) {
                        MessageQueue.prepareLogin();
                        // When no earlier login succeeded, the literal text "null" is sent in this
                        // field.
                        String previousUsername = AppPrefs.getString("previous_successful_username", "null");
                        // Sent in the PRE_LOGIN state with ResponseMode.IGNORE; the last two
                        // fields are always "0" and "1".
                        CommandSender.send(ConnectionManager.LoginState.PRE_LOGIN, CommandSender.ResponseMode.IGNORE, "LI2", username, response, previousUsername, "0", "1");
                    }
                } else {
                    service.logout(true);
                }
            }
        });
    }
}
