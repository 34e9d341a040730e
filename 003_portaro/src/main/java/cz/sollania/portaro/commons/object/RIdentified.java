/*
 * Exposes an identifier of type ID through getRid; it does not extend Identified.
 */
package cz.sollania.portaro.commons.object;

public interface RIdentified<ID> {
	ID getRid();
}
