/*
 * Enumerates the two department editing modes a request can choose between.
 */
package cz.sollania.portaro.user.edit.command;

public enum DepartmentEditationMode {
    OVERWRITE_ALL,
    MERGE_DUPLICATES_OR_APPEND,
    ;
}
