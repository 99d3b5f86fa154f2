package app.nfc.apdu;

/**
 * Interface for retrieving static keys from specified store.
 */
public interface StaticKeys {
    /**
     * Return static master key.
     */
    byte[] getStaticEncKey();

    /**
     * Return static master key.
     */
    byte[] getStaticMacKey();
}
