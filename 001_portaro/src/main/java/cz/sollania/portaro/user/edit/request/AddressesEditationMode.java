/*
 * Enumerates the two address editing modes, named the same as the department modes.
 */
package cz.sollania.portaro.user.edit.request;

public enum AddressesEditationMode {
    OVERWRITE_ALL,
    MERGE_DUPLICATES_OR_APPEND,
}
