/*
 * A ModifyException subtype adding no members, so callers can catch it by type.
 */
package cz.sollania.portaro.commons.object.repo;

public class ItemIsInUseModifyException extends ModifyException {

}
