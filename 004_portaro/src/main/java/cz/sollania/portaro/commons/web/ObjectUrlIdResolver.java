/*
 * Single-method contract mapping any object to a String, and implementations define the mapping.
 */
package cz.sollania.portaro.commons.web;

public interface ObjectUrlIdResolver {

    String resolveUrlId(Object value);

}
