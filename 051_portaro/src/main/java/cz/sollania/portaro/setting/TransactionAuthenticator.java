package cz.sollania.portaro.setting;

/**
 * Marks the current database transaction with the acting user before data are written (e.g. so
 * that database triggers log the change under that user).
 */
public interface TransactionAuthenticator {

    void authenticate();
}
