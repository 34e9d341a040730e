/*
 * Declares the typed setting keys of the SIP2 module, each naming a section and a key within it.
 * Sections are grouped by concern: server and terminal basics, user identification, lending rules,
 * item info and returning. The generic type argument carries validation annotations that say
 * whether a value must be present, may be absent or must meet a bound.
 */
package cz.sollania.portaro.sip2;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import jakarta.validation.constraints.DecimalMin;

import java.util.List;

import lombok.NonNull;

@SuppressWarnings("WeakerAccess")
public class Sip2SettingKeys {

    /**
     * Root section; the four subsection constants below are all built from it, so renaming it
     * moves every key.
     */
    public static final String SECTION_SIP2 = "sip2";
    /**
     * Joined with a dot, this gives "sip2.user"; the other subsections follow the same pattern.
     */
    public static final String SECTION_SIP2_USER = SECTION_SIP2 + '.' + "user";
    public static final String SECTION_SIP2_ITEMINFO = SECTION_SIP2 + '.' + "itemInfo";
    public static final String SECTION_SIP2_LENDING = SECTION_SIP2 + '.' + "lending";
    public static final String SECTION_SIP2_RETURNING = SECTION_SIP2 + '.' + "returning";
    
    /**
     * The enabled flag and the port are both typed non-null, so each needs a value to be present.
     */
    public static final SettingKey<@NonNull Boolean> SIP2_ENABLED
            = new SettingKey<>(SECTION_SIP2, "enabled");
    public static final SettingKey<@NonNull Integer> SIP2_PORT
            = new SettingKey<>(SECTION_SIP2, "port");
    public static final SettingKey<@NullableNotBlank String> SIP2_TERMINAL_PASSWORD
            = new SettingKey<>(SECTION_SIP2, "terminalPassword");
    /**
     * SIP2_CONTEXT has no nullness annotation, unlike most keys in this class.
     */
    public static final SettingKey<Integer> SIP2_CONTEXT
            = new SettingKey<>(SECTION_SIP2, "context");
    public static final SettingKey<@NullableNotBlank String> SIP2_INSTITUTION_ID
            = new SettingKey<>(SECTION_SIP2, "institution");
    
    public static final SettingKey<@NonNull String> SIP2_USER_IDENTIFIER
            = new SettingKey<>(SECTION_SIP2_USER, "identifier");
    public static final SettingKey<@NonNull Boolean> SIP2_STRICT_USER_IDENTIFIER_ENABLED
            = new SettingKey<>(SECTION_SIP2_USER, "strictIdentifierEnabled");

    //reader
    public static final SettingKey<@NonNull List<String>> SIP2_FORBIDDEN_LENDING_READER_CATEGORIES
            = new SettingKey<>(SECTION_SIP2_LENDING, "forbiddenReaderCategories");
    
    //collection
    public static final SettingKey<@NonNull Boolean> SIP2_ALLOWED_LENDING_LOCATIONS_ENABLED
            = new SettingKey<>(SECTION_SIP2_LENDING, "allowedLocationsEnabled");
    /**
     * Locations are integer lists, while the reader and loan categories above and below are string
     * lists.
     */
    public static final SettingKey<@NonNull List<Integer>> SIP2_ALLOWED_LENDING_LOCATIONS
            = new SettingKey<>(SECTION_SIP2_LENDING, "allowedLocations");
    public static final SettingKey<@NonNull List<Integer>> SIP2_FORBIDDEN_LENDING_LOCATIONS
            = new SettingKey<>(SECTION_SIP2_LENDING, "forbiddenLocations");
    
    //record/exemplar
    public static final SettingKey<@NonNull List<String>> SIP2_FORBIDDEN_LOAN_CATEGORIES
            = new SettingKey<>(SECTION_SIP2_LENDING, "forbiddenLoanCategories");
    public static final SettingKey<@NonNull @DecimalMin("0.0") Double> SIP2_LENDING_RELAXED_DEBT_LIMIT_VALUE
            = new SettingKey<>(SECTION_SIP2_LENDING, "relaxedDebtLimitValue");
    public static final SettingKey<@NonNull List<Integer>> SIP2_LENDING_RELAXED_DEBT_LIMIT_AMOUNT_TYPES
            = new SettingKey<>(SECTION_SIP2_LENDING, "relaxedDebtLimitAmountTypes");
    public static final SettingKey<@NonNull Boolean> SIP2_LENDING_EXEMPLAR_MAX_PRICE_ENABLED
            = new SettingKey<>(SECTION_SIP2_LENDING, "maxPriceEnabled");
    /**
     * Unlike its non-null enabling flag, the maximum price carries no nullness annotation.
     */
    public static final SettingKey<Integer> SIP2_LENDING_EXEMPLAR_MAX_PRICE
            = new SettingKey<>(SECTION_SIP2_LENDING, "maxPrice");
    public static final SettingKey<@NonNull Boolean> SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES_ENABLED
            = new SettingKey<>(SECTION_SIP2_LENDING, "allowedExemplarStatusesEnabled");
    /**
     * Exemplar statuses are held as integers, as locations are.
     */
    public static final SettingKey<@NonNull List<Integer>> SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES
            = new SettingKey<>(SECTION_SIP2_LENDING, "allowedExemplarStatuses");
    /**
     * The stored key name is maxOneExemplarOfOneRecord, without the Enabled suffix of the
     * constant.
     */
    public static final SettingKey<@NonNull Boolean> SIP2_LENDING_MAX_ONE_EXEMPLAR_OF_ONE_RECORD_ENABLED
            = new SettingKey<>(SECTION_SIP2_LENDING, "maxOneExemplarOfOneRecord");

    //item info
    public static final SettingKey<@NonNull Boolean> SIP2_HOLD_PATRON_ID_IN_ITEM_PROPERTIES_ENABLED
            = new SettingKey<>(SECTION_SIP2_ITEMINFO, "holdPatronIdInItemPropertiesEnabled");
    
    //return
    public static final SettingKey<@NonNull Boolean> SIP2_SORT_BIN_PROCEDURE_ENABLED
        = new SettingKey<>(SECTION_SIP2_RETURNING, "sortBinIdProcedureEnabled");
}
