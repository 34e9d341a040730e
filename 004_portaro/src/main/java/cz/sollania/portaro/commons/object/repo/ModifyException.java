/*
 * Unchecked exception adding no fields, messages or constructors of its own.
 */
package cz.sollania.portaro.commons.object.repo;

public class ModifyException extends RuntimeException {
}
