/*
 * Enumerates the claim names a BankID identity response can carry, each constant holding its wire
 * name as its id. The @JsonProperty on each constant gives Jackson the same string, so a constant
 * serializes and deserializes as exactly that claim name, while CODEBOOK resolves a constant from
 * the same string at runtime. Dotted names such as addresses.city denote a field inside a grouped
 * claim, and the group itself also has its own constant, as with addresses and idcards.
 */
package cz.sollania.portaro.auth.bankid;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates the constructor taking id and the getId accessor that Identified requires.
 */
@RequiredArgsConstructor
@Getter
public enum BankIDClaims implements Identified<String> {

    /**
     * The whole addresses group; the dotted constants that follow name its individual fields.
     */
    @JsonProperty("addresses")
    ADDRESS("addresses"),

    /**
     * The JSON name keeps the dot literally, so Jackson maps this exact string and does not treat
     * it as a nested path.
     */
    @JsonProperty("addresses.buildingapartment")
    ADDRESSES_BUILDING_APARTMENT("addresses.buildingapartment"),

    @JsonProperty("addresses.city")
    ADDRESSES_CITY("addresses.city"),

    @JsonProperty("addresses.country")
    ADDRESSES_COUNTRY("addresses.country"),

    @JsonProperty("addresses.ruian_reference")
    ADDRESSES_RUIAN_REFERENCE("addresses.ruian_reference"),

    @JsonProperty("addresses.street")
    ADDRESSES_STREET("addresses.street"),

    @JsonProperty("addresses.streetnumber")
    ADDRESSES_STREETNUMBER("addresses.streetnumber"),

    @JsonProperty("addresses.type")
    ADDRESSES_TYPE("addresses.type"),

    @JsonProperty("addresses.zipcode")
    ADDRESSES_ZIPCODE("addresses.zipcode"),

    @JsonProperty("addresses.cityarea")
    ADDRESSES_CITYAREA("addresses.cityarea"),

    @JsonProperty("addresses.evidencenumber")
    ADDRESSES_EVIDENCENUMBER("addresses.evidencenumber"),

    @JsonProperty("age")
    AGE("age"),

    @JsonProperty("birthcountry")
    BIRTHCOUNTRY("birthcountry"),

    @JsonProperty("birthdate")
    BIRTHDATE("birthdate"),

    @JsonProperty("birthnumber")
    BIRTHNUMBER("birthnumber"),

    @JsonProperty("birthplace")
    BIRTHPLACE("birthplace"),

    /**
     * Spelled with an underscore, like the other snake_case names, while paymentAccounts below is
     * camelCase; each constant mirrors its wire name as written.
     */
    @JsonProperty("claims_updated")
    CLAIMS_UPDATED("claims_updated"),

    @JsonProperty("date_of_death")
    DATE_OF_DEATH("date_of_death"),

    @JsonProperty("email")
    EMAIL("email"),

    @JsonProperty("email_verified")
    EMAIL_VERIFIED("email_verified"),

    @JsonProperty("family_name")
    FAMILY_NAME("family_name"),

    @JsonProperty("gender")
    GENDER("gender"),

    @JsonProperty("given_name")
    GIVEN_NAME("given_name"),

    @JsonProperty("idcards")
    IDCARDS("idcards"),

    @JsonProperty("idcards.country")
    IDCARDS_COUNTRY("idcards.country"),

    @JsonProperty("idcards.description")
    IDCARDS_DESCRIPTION("idcards.description"),

    @JsonProperty("idcards.issue_date")
    IDCARDS_ISSUE_DATE("idcards.issue_date"),

    /**
     * An undotted issue_date constant exists alongside IDCARDS_ISSUE_DATE, so the two strings
     * resolve to different constants.
     */
    @JsonProperty("issue_date")
    ISSUE_DATE("issue_date"),

    @JsonProperty("idcards.issuer")
    IDCARDS_ISSUER("idcards.issuer"),

    /**
     * Likewise an undotted issuer sits beside IDCARDS_ISSUER; lookups by id must use the exact
     * form the response carries.
     */
    @JsonProperty("issuer")
    ISSUER("issuer"),

    @JsonProperty("idcards.number")
    IDCARDS_NUMBER("idcards.number"),

    @JsonProperty("idcards.type")
    IDCARDS_TYPE("idcards.type"),

    @JsonProperty("idcards.valid_to")
    IDCARDS_VALID_TO("idcards.valid_to"),

    @JsonProperty("limited_legal_capacity")
    LIMITED_LEGAL_CAPACITY("limited_legal_capacity"),

    @JsonProperty("locale")
    LOCALE("locale"),

    @JsonProperty("majority")
    MAJORITY("majority"),

    @JsonProperty("maritalstatus")
    MARITALSTATUS("maritalstatus"),

    @JsonProperty("middle_name")
    MIDDLE_NAME("middle_name"),

    @JsonProperty("name")
    NAME("name"),

    @JsonProperty("nationalities")
    NATIONALITIES("nationalities"),

    @JsonProperty("nickname")
    NICKNAME("nickname"),

    @JsonProperty("paymentAccounts")
    PAYMENT_ACCOUNTS("paymentAccounts"),

    @JsonProperty("paymentAccountsDetails")
    PAYMENT_ACCOUNTS_DETAILS("paymentAccountsDetails"),

    @JsonProperty("pep")
    PEP("pep"),

    @JsonProperty("phone_number")
    PHONE_NUMBER("phone_number"),

    @JsonProperty(value = "phone_number_verified")
    PHONE_NUMBER_VERIFIED("phone_number_verified"),

    @JsonProperty(value = "preferred_username")
    PREFERRED_USERNAME("preferred_username"),

    @JsonProperty(value = "primary_nationality")
    PRIMARY_NATIONALITY("primary_nationality"),

    @JsonProperty(value = "sub")
    SUB("sub"),

    @JsonProperty("title_prefix")
    TITLE_PREFIX("title_prefix"),

    @JsonProperty("title_suffix")
    TITLE_SUFFIX("title_suffix"),

    @JsonProperty(value = "txn")
    TXN("txn"),

    @JsonProperty(value = "updated_at")
    UPDATED_AT("updated_at"),

    /**
     * A single dotted name inside verified_claims, with no separate constant for the
     * verified_claims group itself.
     */
    @JsonProperty(value = "verified_claims.verification")
    VERIFIED_CLAIMS_VERIFICATION("verified_claims.verification"),

    @JsonProperty("zoneinfo")
    ZONEINFO("zoneinfo");

    /**
     * Built from values(), so every constant is reachable by its id and a newly added constant
     * joins the codebook automatically.
     */
    public static final Codebook<BankIDClaims, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    private final @NonNull String id;
}
