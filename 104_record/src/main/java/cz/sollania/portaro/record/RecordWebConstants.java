/*
 * Holds the web API path for default values of record fields.
 */
package cz.sollania.portaro.record;

public class RecordWebConstants {

    public static final String API_PATH = "/api/record-fields/default-values";
}
