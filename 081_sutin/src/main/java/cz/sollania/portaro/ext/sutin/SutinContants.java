/*
 * Holds fixed values shared by the synchronisation code: sync id and URL prefixes, department and
 * fond ids, record field codes, id lists prebuilt as parenthesised comma-separated strings,
 * forbidden placeholder values and explicit id mappings.
 */
package cz.sollania.portaro.ext.sutin;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class SutinContants {

    public static final String SUTIN_SYNC_ID_PREFIX = "sutin";

    public static final String SUTIN_API_URL_PART = "/sutin";

    /**
     * Department whose directory the company sync loads; a sync call is accepted only from a
     * context found in this department and its parent chains.
     */
    public static final int DEPARTMENT_ID_FOR_COMPANY_DIRECTORY = 1;

    public static final String SUTOR_GLOBAL_ELEMENT_ID = "45481";

    public static final String ORLEN_GLOBAL_ELEMENT_ID = "46955";

    /**
     * Same text as the literal prefix that getCustomCompanies puts before a department's sync id.
     */
    public static final String SUTOR_CUSTOM_RECORDS_ELEMENT_ID_PREFIX = "custom-";

    public static final int TRUCK_FOND_ID = 51;

    public static final int CAR_FOND_ID = 52;

    public static final int OTHER_FOND_ID = 56;

    /**
     * Record field code that holds a directory element id; the company sync searches it to find
     * existing records.
     */
    public static final String ELEMENT_ID_FIELD_CODE = "d3";

    public static final String TABLE_ID_FIELD_CODE = "d4";

    /**
     * Joined once into a single parenthesised, comma-separated string such as
     * (75653,42,9,...,82718) rather than kept as a list.
     */
    public static final String ALLOWED_DIVISIONS = "(" + String.join(",",
            "75653",
            "42",
            "9",
            "21",
            "79599",
            "79590",
            "79591",
            "79592",
            "25",
            "79594",
            "79593",
            "32",
            "88403",
            "79595",
            "79597",
            "79596",
            "22",
            "81",
            "123",
            "89",
            "79066",
            "75664",
            "44",
            "43",
            "45",
            "46",
            "47",
            "48",
            "49",
            "27",
            "41",
            "31",
            "14",
            "29",
            "136",
            "79065",
            "18",
            "45160",
            "79",
            "3",
            "15",
            "35",
            "10",
            "28",
            "53",
            "87",
            "88",
            "134",
            "12",
            "17",
            "87057",
            "81636",
            "89069",
            "139",
            "88318",
            "19",
            "39",
            "30",
            "36",
            "82716",
            "82717",
            "82718"
    ) + ")";

    /**
     * With a single value the string becomes (1); the list below holds the same id for code that
     * needs a List.
     */
    public static final String DEPRECATED_SUTIN_USERS = "(" + String.join(",", "1") + ")";

    public static final List<String> DEPRECATED_SUTIN_USERS_LIST = List.of("1");

    /**
     * Joins to (62356,62357).
     */
    public static final String FORCED_SUTIN_USERS = "(" + String.join(",",
            "62356",
            "62357"
    ) + ")";

    public static final String DEPRECATED_SUTIN_DIVISION_NUMBER_2 = "140";

    public static final String NEW_SUTIN_DIVISION_NUMBER_2 = "12";

    public static final String FORBIDDEN_BANK_ACCOUNT_NUMBER = "/";

    public static final String FORBIDDEN_PROPERTY_REGISTRATION_NUMBER = "?";

    public static final Integer FORBIDDEN_PROPERTY_GROUP_ID = 1;

    public static final int NEW_PROPERTY_HOLDER_DIVISION_NUMBER = 39;

    /**
     * Its single key equals SUTOR_GLOBAL_ELEMENT_ID and its value equals the first id in
     * ALLOWED_DIVISIONS.
     */
    public static final Map<String, String> EXPLICIT_DIVISION_RECORD_MAPPING = Map.of(
            "45481", "75653"
    );

    /**
     * A department whose sync id is on this list gets its own custom directory entry in
     * getCustomCompanies.
     */
    public static final List<String> EXPLICIT_DIVISION_SYNC_ID_WITH_NEW_RECORD = List.of(
            "39",
            "139"
    );

    public static final LocalDate SUTOR_INFINITY = LocalDate.of(3333, 3, 3);

}
