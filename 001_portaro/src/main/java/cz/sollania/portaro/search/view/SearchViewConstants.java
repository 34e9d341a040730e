/*
 * Holds the shared string keys for search views: the request parameter names for paging, exports
 * and the focused field type, and the type values that identify each kind of search.
 * SearchTitleResolver passes several of these type values to SearchFactoryResolverMatcherByType to
 * pick a title.
 */
package cz.sollania.portaro.search.view;

public class SearchViewConstants {

    /**
     * These values are the literal parameter names, so changing one changes the name every caller
     * has to send.
     */
    public static final String PAGE_NUMBER_PARAM = "pageNumber";
    public static final String PAGE_SIZE_PARAM = "pageSize";

    public static final String EXPORTS_PARAM = "exports";

    public static final String FOCUSED_FIELD_TYPE_ID_PARAM = "focusedFieldTypeId";

    /**
     * The type values are plain strings passed to the type matchers, so renaming one changes which
     * searches match it, including in SearchTitleResolver.
     */
    public static final String TYPE_FIELDS = "fields";
    public static final String TYPE_SEARCH_SELECTION = "search-selection";
    public static final String TYPE_MOST_WATCHED = "most-watched";
    public static final String TYPE_NEWEST = "newest";
    public static final String TYPE_TOP_RATED = "top-rated";
    public static final String TYPE_MOST_LENT = "most-lent";
    public static final String TYPE_DOCUMENT_INDEX = "document-index";
    public static final String TYPE_AUTHORITY_INDEX = "authority-index";
    public static final String TYPE_EXEMPLAR_SEARCH = "exemplar-search";
    public static final String TYPE_USER_SEARCH = "user-search";
    public static final String TYPE_FILE_SEARCH = "file-search";
    public static final String TYPE_RECORD_OPERATION_SEARCH = "record-operation-search";
    public static final String TYPE_RECORD_REQUEST_SEARCH = "record-request-search";
    public static final String TYPE_SELECTION_ITEM_SEARCH = "selection-item-search";
    public static final String TYPE_PAYMENT_SEARCH = "payment-search";
    public static final String TYPE_INVENTORY_SEARCH = "inventory-search";
    public static final String TYPE_CAPTURE_SEARCH = "capture-search";
    public static final String TYPE_MATCH_SEARCH = "match-search";
    public static final String TYPE_LOAN_SEARCH = "loan-search";
    public static final String TYPE_LOAN_REMINDER_SEARCH = "loan-reminder-search";

    public static final String TYPE_GLOBAL = "global";
    /**
     * The value is "complex", not "form", so callers should use the constant and not a string
     * spelled from its name.
     */
    public static final String TYPE_FORM = "complex";

    public static final String TYPE_BY_AUTHORITY = "by-authority";

    public static final String TYPE_MESSAGE_SEARCH = "message-search";

}
