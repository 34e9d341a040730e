/*
 * Wraps one address type category, so an address can list several.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.contacts;

public record AdresaTyp(AdresaTypKat adresaTyp) {
}
