/*
 * Lets callers assign an identifier after the object is created.
 */
package cz.sollania.portaro.commons.object;

public interface IdSettable<ID> {

	void setId(ID id);

}
