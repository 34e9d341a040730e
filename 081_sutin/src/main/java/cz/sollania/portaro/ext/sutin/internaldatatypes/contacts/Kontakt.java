/*
 * Holds one contact entry, typed by KontaktTypKat, with primitive ids that cannot be null.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.contacts;

public record Kontakt(int id, int elementId, String description, String value, KontaktTypKat type, Character isMain, Character isPublic) {
}
