package device.binding;

/**
 * Stored data is bound to another device than this one.
 */
public class BindingException extends Exception {
    /**
     * This is a checked exception, so callers must handle a binding mismatch.
     */
    public BindingException(String message) {
        super(message);
    }
}
