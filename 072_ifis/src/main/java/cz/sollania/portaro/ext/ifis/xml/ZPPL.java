/*
 * Allowed values for the header's zppl element, written by constant name.
 */
package cz.sollania.portaro.ext.ifis.xml;

public enum ZPPL {
    H1, P1, P2, P3, I, M
}
