/*
 * Exposes a String code through one getter for implementing types.
 */
package cz.sollania.portaro.record.detail;

public interface WithCode {

    String getCode();
}
