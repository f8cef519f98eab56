package app.core2;

/**
 * Checked exception for work started without a permission it needs; the storage checks' callers
 * catch it as the InvalidJidException it is.
 */
public final class MissingPermissionException extends InvalidJidException {

    public MissingPermissionException(String message) {
        super(message);
    }

}
