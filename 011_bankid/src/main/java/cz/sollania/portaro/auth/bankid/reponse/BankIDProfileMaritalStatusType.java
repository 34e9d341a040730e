/*
 * Jackson binds maritalstatus values from the JSON to these constant names through its default
 * enum matching.
 */
package cz.sollania.portaro.auth.bankid.reponse;

public enum BankIDProfileMaritalStatusType {
    COHABITATION,
    MARRIED,
    DIVORCED,
    REGISTERED_PARTNERSHIP,
    REGISTERED_PARTNERSHIP_CANCELED,
    WIDOWED,
    SINGLE,
    UNKNOWN
}
