/*
 * Combines an identifier with a possibly non-unique name, adding no members.
 */
package cz.sollania.portaro.commons.object;

public interface NamedIdentified<ID> extends Identified<ID>, Named {
}
