package cz.sollania.portaro.licence;

/**
 * Reads the licence that a licence key (or validation code) grants.
 */
public interface LicenceKeyDecoder {

    Licence decode(String key);
}
