/*
 * Declares an unchecked exception type with no fields or custom message.
 */
package cz.sollania.portaro.commons.object.repo;

public class DuplicateValueInsertModifyException extends RuntimeException {
}
