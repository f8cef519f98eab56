/*
 * Checked exception whose only content is the caller's reason message.
 */
package app.core2;

public final class InvalidUsernameException extends Exception {

    public InvalidUsernameException(String reason) {
        super(reason);
    }

}
