/*
 * Unchecked exception with no message or fields of its own.
 */
package cz.sollania.portaro.commons.object.repo;

public class ItemIsInUseModifyException extends RuntimeException
{
}
