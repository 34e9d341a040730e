/*
 * convert requires status OK before it maps any records.
 */
package cz.sollania.portaro.ext.cpk.json;

public enum StatusCpkResponse {
  OK
}
