/*
 * Holds regular-expression strings for matching record identifiers and search field names; all but
 * RECORD_KINDED_ID are anchored with ^ and $ to cover the whole input.
 */
package cz.sollania.portaro.record;

public class RecordRegExpPatterns {

    public static final String DOCUMENT_ID_FIELD_001 = "^[a-zA-Z_:-]+[0-9][0-9][0-9]+$";

    public static final String RECORD_KINDED_ID = "[0-9]+";
    public static final String RECORD_KINDED_ID_WHOLE = "^" + RECORD_KINDED_ID + "$";


    public static String SEARCH_FIELD_FIELD  = "^P[0-9]+$";
    public static String SEARCH_FIELD_FIELD_WITH_ROLE  = "^P[0-9]+_.+$";


}
