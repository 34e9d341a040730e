/*
 * Contract for anything that reports its own string identifier.
 */
package cz.sollania.portaro.ext.obalkyknih;

public interface ExternalSource {

    String getIdentifier();
}
