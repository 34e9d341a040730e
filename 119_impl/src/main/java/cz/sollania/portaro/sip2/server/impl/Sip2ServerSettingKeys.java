/*
 * Declares the settings the SIP2 server uses. Each one is a SettingKey made from a section string
 * and a key name, with the value type and its nullability carried in the type argument. For
 * example, maxPrice sits in section sip2.lending and is a nullable Integer.
 */
package cz.sollania.portaro.sip2.server.impl;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.setting.SettingKey;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class Sip2ServerSettingKeys {

    /**
     * Every sub-section string below starts with the base section followed by a dot, so the
     * sections nest by prefix.
     */
    public static final String SECTION_SIP2 = "sip2";
    public static final String SECTION_SIP2_USER = "sip2.user";
    public static final String SECTION_SIP2_ITEMINFO = "sip2.itemInfo";
    public static final String SECTION_SIP2_LENDING = "sip2.lending";
    public static final String SECTION_SIP2_RETURNING = "sip2.returning";
    public static final String SECTION_SIP2_RENEWING = "sip2.renewing";
    /**
     * Enabled and port are typed as non-null Boolean and Integer. Terminal password and
     * institution are annotated as possibly absent but not blank, and context is a plain nullable
     * Integer.
     */
    public static final SettingKey<@NonNull Boolean> SIP2_ENABLED = new SettingKey<>(SECTION_SIP2, "enabled");
    public static final SettingKey<@NonNull Integer> SIP2_PORT = new SettingKey<>(SECTION_SIP2, "port");
    public static final SettingKey<@NullableNotBlank String> SIP2_TERMINAL_PASSWORD = new SettingKey<>(SECTION_SIP2,"terminalPassword");
    public static final SettingKey<@Nullable Integer> SIP2_CONTEXT = new SettingKey<>(SECTION_SIP2,"context");
    public static final SettingKey<@NullableNotBlank String> SIP2_INSTITUTION_ID = new SettingKey<>(SECTION_SIP2,"institution");
    /**
     * The user identifier and the strict-identifier flag share the user section; the identifier is
     * typed as a non-null String.
     */
    public static final SettingKey<@NonNull String> SIP2_USER_IDENTIFIER = new SettingKey<>(SECTION_SIP2_USER,"identifier");
    public static final SettingKey<@NonNull Boolean> SIP2_STRICT_USER_IDENTIFIER_ENABLED = new SettingKey<>(SECTION_SIP2_USER,"strictIdentifierEnabled");
    public static final SettingKey<@NonNull List<String>> SIP2_FORBIDDEN_LENDING_READER_CATEGORIES = new SettingKey<>(SECTION_SIP2_LENDING,"forbiddenReaderCategories");
    /**
     * The allowed-locations flag and the allowed-locations list are separate keys; nothing in this
     * class links them beyond their names.
     */
    public static final SettingKey<@NonNull Boolean> SIP2_ALLOWED_LENDING_LOCATIONS_ENABLED = new SettingKey<>(SECTION_SIP2_LENDING,"allowedLocationsEnabled");
    public static final SettingKey<@NonNull List<Integer>> SIP2_ALLOWED_LENDING_LOCATIONS = new SettingKey<>(SECTION_SIP2_LENDING,"allowedLocations");
    public static final SettingKey<@NonNull List<Integer>> SIP2_FORBIDDEN_LENDING_LOCATIONS = new SettingKey<>(SECTION_SIP2_LENDING,"forbiddenLocations");
    public static final SettingKey<@NonNull List<String>> SIP2_FORBIDDEN_LOAN_CATEGORIES = new SettingKey<>(SECTION_SIP2_LENDING,"forbiddenLoanCategories");
    public static final SettingKey<@NonNull Boolean> SIP2_LENDING_EXEMPLAR_MAX_PRICE_ENABLED = new SettingKey<>(SECTION_SIP2_LENDING,"maxPriceEnabled");
    /**
     * This is the only nullable value in the lending section; its enabling flag on the line above
     * is a separate non-null Boolean key.
     */
    public static final SettingKey<@Nullable Integer> SIP2_LENDING_EXEMPLAR_MAX_PRICE = new SettingKey<>(SECTION_SIP2_LENDING,"maxPrice");
    public static final SettingKey<@NonNull Boolean> SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES_ENABLED = new SettingKey<>(SECTION_SIP2_LENDING,"allowedExemplarStatusesEnabled");
    public static final SettingKey<@NonNull List<Integer>> SIP2_ALLOWED_LENDING_EXEMPLAR_STATUSES = new SettingKey<>(SECTION_SIP2_LENDING,"allowedExemplarStatuses");
    /**
     * The stored key name is the string literal, which differs from the constant name; renaming
     * the constant leaves the stored key unchanged, but editing the string changes it.
     */
    public static final SettingKey<@NonNull Boolean> SIP2_LENT_IN_PAST_CONFIRMATION_ENABLED = new SettingKey<>(SECTION_SIP2_LENDING,"lentInPastFVConfirmationEnabled");

    public static final SettingKey<@NonNull Boolean> SIP2_HOLD_PATRON_ID_IN_ITEM_PROPERTIES_ENABLED = new SettingKey<>(SECTION_SIP2_ITEMINFO, "holdPatronIdInItemPropertiesEnabled");
    public static final SettingKey<@NonNull Boolean> SIP2_LOAN_MEDIUM_IN_ITEM_PROPERTIES_ENABLED = new SettingKey<>(SECTION_SIP2_ITEMINFO, "loanMediumInItemPropertiesEnabled");

    public static final SettingKey<@NonNull Boolean> SIP2_BOOKED_RECORDS_RETURNING_ENABLED = new SettingKey<>(SECTION_SIP2_RETURNING, "bookedRecordsReturningEnabled");
    /**
     * The stored name here contains "sortBinId", while the constant says only SORT_BIN, so keep
     * the string as it is when refactoring.
     */
    public static final SettingKey<@NonNull Boolean> SIP2_SORT_BIN_PROCEDURE_ENABLED = new SettingKey<>(SECTION_SIP2_RETURNING, "sortBinIdProcedureEnabled");

    /**
     * Unlike the other flags, this stored key name has no "Enabled" suffix.
     */
    public static final SettingKey<@NonNull Boolean> SIP2_PATRON_INFORMATION_TRIGGER_RENEWAL_ENABLED = new SettingKey<>(SECTION_SIP2_RENEWING, "patronInformationTriggerRenewal");

}
