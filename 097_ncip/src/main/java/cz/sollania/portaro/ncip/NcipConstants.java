/*
 * Holds the fixed text values that NCIP messages carry for identifier types, item use restrictions
 * and circulation statuses, plus a schema URL. Each is a plain public static final String, so a
 * misspelled use still compiles.
 */
package cz.sollania.portaro.ncip;

public class NcipConstants {

    /**
     * URL of the NCIP 2.0 schema file, kept as a plain string.
     */
    public static final String MESSAGE_VERSION = "http://www.niso.org/schemas/ncip/v2_0/imp1/xsd/ncip_v2_0.xsd";

    public static final String USER_ID_USER_IDENTIFIER_TYPE_INSTITUTION_ID = "Institution Id Number";

    public static final String EXEMPLAR_ACCESSION_NUMBER_ITEM_IDENTIFIER_TYPE = "Accession Number";

    /**
     * Holds the same text as the accession number constant above, so the two item identifier types
     * are written identically and cannot be told apart by value.
     */
    public static final String EXEMPLAR_ITEM_ID_ITEM_IDENTIFIER_TYPE = "Accession Number";

    public static final String DOCUMENT_LOCAL_DEPOSIT_NUMBER = "Legal Deposit Number";


    /**
     * The three loan-period restrictions below each begin with the LIMITED_CIRCULATION text, so a
     * prefix test on that value would match all four; only whole-string equality separates them.
     */
    public static final String ITEM_USE_RESTRICTION_TYPE__NOT_FOR_LOAN = "Not For Loan";

    public static final String ITEM_USE_RESTRICTION_TYPE__IN_LIBRARY_USE_ONLY = "In Library Use Only";

    public static final String ITEM_USE_RESTRICTION_TYPE__LIMITED_CIRCULATION = "Limited Circulation";

    public static final String ITEM_USE_RESTRICTION_TYPE__LONG_LOAN_PERIOD = "Limited Circulation, Long Loan Period";

    public static final String ITEM_USE_RESTRICTION_TYPE__NORMAL_LOAN_PERIOD = "Limited Circulation, Normal Loan Period";

    public static final String ITEM_USE_RESTRICTION_TYPE__SHORT_LOAN_PERIOD = "Limited Circulation, Short Loan Period";

    public static final String ITEM_USE_RESTRICTION_TYPE__OVERNIGHT_ONLY = "Overnight Only";

    public static final String ITEM_USE_RESTRICTION_TYPE__WITHOUT_RENEWABILITY = "Renewals Not Permitted";

    public static final String ITEM_USE_RESTRICTION_TYPE__IN_CONTROLLED_ACCESS_ONLY = "Use Only In Controlled Access";


    /**
     * Circulation status texts; as with the restrictions, nothing but the exact string identifies
     * each status.
     */
    public static final String CIRCULATION_STATUS__AVAILABLE_FOR_PICKUP = "Available For Pickup";

    public static final String CIRCULATION_STATUS__AVAILABLE_ON_SHELF = "Available On Shelf";

    public static final String CIRCULATION_STATUS__UNDEFINED = "Circulation Status Undefined";

    public static final String CIRCULATION_STATUS__IN_PROCESS = "In Process";

    public static final String CIRCULATION_STATUS__ON_LOAN = "On Loan";

    public static final String CIRCULATION_STATUS__ON_ORDER = "On Order";

    public static final String CIRCULATION_STATUS__NOT_AVAILABLE = "Not Available";

    public static final String CIRCULATION_STATUS__IN_TRANSIT_BETWEEN_LOCATIONS = "In Transit Between Library Locations";
}
