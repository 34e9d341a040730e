/*
 * Failure categories carried by errored-field responses, covering absent or missing values, links
 * and origins, type mismatches, failed cases and arithmetic failures.
 */
package cz.sollania.portaro.record.detail.frontend;

public enum FailedResultType {
    UNSATISFIED_COALESCE,
    EMPTY_SWITCH,
    UNKNOWN,
    FAILED_CASE,
    ABSENT_LINK,
    ABSENT_ORIGIN,
    ABSENT_VALUE,
    ABSENT_LINKING_FIELDS,
    NOT_A_SCALAR,
    NOT_A_VECTOR,
    NO_VALUE,
    NO_LINK,
    NO_ORIGIN,
    INCORRECT_TYPE,
    NESTED_ABSENT_FAIL,
    MULTI_ABSENT_FAIL,
    MULTI_FAIL,
    ARITHMETIC_FAIL,
}
