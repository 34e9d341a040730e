/*
 * Enumerates three contact editing modes, with overwrite and skip as two ways to handle duplicate
 * values.
 */
package cz.sollania.portaro.user.edit.request;

public enum ContactsEditationMode {
    OVERWRITE_ALL,
    OVERWRITE_DUPLICATE_VALUES_OR_APPEND,
    SKIP_DUPLICATE_VALUES_OR_APPEND
}
