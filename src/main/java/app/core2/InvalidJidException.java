/*
 * Checked exception whose only content is the caller's reason message.
 */
package app.core2;

public class InvalidJidException extends Exception {

    public InvalidJidException(String reason) {
        super(reason);
    }

}
