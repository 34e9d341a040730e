/*
 * Two-valued outcome carried in the verify response's result field.
 */
package cz.sollania.portaro.ext.alive.datatypes;

public enum AliveVerifyResultType {
    SUCCESSFUL,
    FAILED
}
