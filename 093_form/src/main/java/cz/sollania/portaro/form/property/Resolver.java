/*
 * Marker interface with no methods; it only adds a type to its implementers.
 */
package cz.sollania.portaro.form.property;

public interface Resolver {
}
