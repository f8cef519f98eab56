package app.core2;

/**
 * Checked exception for work started without a permission it needs.
 */
public final class MissingPermissionException extends Exception {

    public MissingPermissionException(String message) {
        super(message);
    }

}
