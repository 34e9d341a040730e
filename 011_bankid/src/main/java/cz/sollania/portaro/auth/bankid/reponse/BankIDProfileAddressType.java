/*
 * Jackson binds address type values to these constant names through its default enum matching.
 */
package cz.sollania.portaro.auth.bankid.reponse;

public enum BankIDProfileAddressType {
    PERMANENT_RESIDENCE,
    SECONDARY_RESIDENCE,
    UNKNOWN
}
