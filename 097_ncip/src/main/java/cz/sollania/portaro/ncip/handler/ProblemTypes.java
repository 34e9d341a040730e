/*
 * Holds the problem-type strings that handlers raise in NCIP errors. DispatchingHandler passes
 * UNSUPPORTED_SERVICE as the NcipException problem type when no child handler accepts a message.
 * UnwrappingHandler uses the same value as the text of an UnsupportedOperationException.
 */
package cz.sollania.portaro.ncip.handler;

/**
 * Typy chyb (problémů) NCIP. Výchozí hodnoty.
 */
public class ProblemTypes {

    /**
     * Holds the same text as UNSUPPORTED_SERVICE, so comparing by string value does not tell the
     * two apart.
     */
    public static final String NOT_ENABLED = "Service is not supported";

    /**
     * DispatchingHandler reaches this only when canHandle finds no handler, so no partial
     * processing has happened yet.
     */
    public static final String UNSUPPORTED_SERVICE = "Service is not supported";

    /**
     * The three identifier-format values below are separate strings for user, record and item
     * identifiers.
     */
    public static final String INVALID_NUMBER_FORMAT = "Invalid number format";

    public static final String INVALID_USER_ID_FORMAT = "Invalid user ID format";

    public static final String INVALID_RECORD_ID_FORMAT = "Invalid record ID format";

    public static final String INVALID_ITEM_ID_FORMAT = "Invalid item ID format";

    public static final String UNSUPPORTED_ITEM_ID_TYPE = "Unsupported item identifier type";

    public static final String MISSING_RECORD_ID = "Missing record identifier";

    public static final String MISSING_REQUEST_ID = "Missing request identifier";

    public static final String INVALID_REQUEST_ID_FORMAT = "Invalid request ID format";

    public static final String INVALID_REQUEST_FORMAT = "Invalid request format";

    public static final String UNSUPPORTED_USER_ID_TYPE = "Unsupported user identifier type";

    public static final String ELEMENT_RULE_VIOLATED = "Element Rule Violated";

    public static final String NON_UNIQUE_USER = "Non-Unique User";

    public static final String UNKNOWN_USER = "Unknown User";

    public static final String USER_ACCESS_DENIED = "User Access Denied";

    public static final String USER_AUTHENTICATION_FAILED = "User Authentication Failed";

    public static final String UNSUPPORTED_LOOKUP_ITEM_SET_TYPE = "Unsupported lookup item set type";

    public static final String ITEM_NOT_CHECKED_OUT = "Item Not Checked Out";

    public static final String ITEM_NOT_RENEWABLE = "Item Not Renewable";

    public static final String MAXIMUM_RENEWALS_EXCEEDED = "Maximum Renewals Exceeded";

    public static final String REQUEST_ITEM_PROBLEM = "Problem while requesting";
    /**
     * The double underscore sets the cancel-request problems apart from REQUEST_ITEM_PROBLEM,
     * which covers placing a request.
     */
    public static final String CANCEL_REQUEST_ITEM__PROBLEM = "Problem while cancelling request";
    public static final String CANCEL_REQUEST_ITEM__CANNOT_BE_CANCELLED = "Item cannot be cancelled";
}
