package app.securestore;

/**
 * The secure storage cannot be read or written (the token's stored data is missing or damaged).
 */
public class StorageException extends Exception {
    /**
     * Checked, so every caller must handle or declare it.
     */
    public StorageException(String message) {
        super(message);
    }
}
