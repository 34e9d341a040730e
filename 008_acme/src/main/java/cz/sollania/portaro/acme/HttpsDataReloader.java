package cz.sollania.portaro.acme;

/**
 * Reloads HTTPS data (certificate and private key).
 */
public interface HttpsDataReloader {

    /**
     * Makes new certificate and key files take effect.
     */
    void reload();

}
