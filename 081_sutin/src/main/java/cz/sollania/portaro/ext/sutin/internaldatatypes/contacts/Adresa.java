/*
 * Carries one address row: the street parts, postal code, city, country id, and one-character
 * type, main and public markers.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.contacts;

public record Adresa(Integer id, Integer elementId, String street, String houseNumber, String orientationNumber,
                     String postalCode, String city, Integer countryId, String description, Character type,
                     Character isMain, Character isPublic) {
}
