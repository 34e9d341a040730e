/*
 * Lists the three ways HTTPS keys can be supplied, and keeps a static table that maps each
 * camel-case configuration string to its constant.
 */
package cz.sollania.portaro.app.ssl;

import java.util.HashMap;
import java.util.Map;

public enum HttpsKeysSource {
    FILE_AND_KEY_FILE,
    KEYSTORE_FILE,
    ACME;

    public static final Map<String, HttpsKeysSource> CONVERSION_TABLE = new HashMap<>();

    static {
        CONVERSION_TABLE.put("fileAndKeyFile", FILE_AND_KEY_FILE);
        CONVERSION_TABLE.put("keystoreFile", KEYSTORE_FILE);
        CONVERSION_TABLE.put("acme", ACME);
    }
}
