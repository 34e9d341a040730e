/*
 * Marker for frontend descriptions of application-specific datatypes; implementors supply their
 * own name.
 */
package cz.sollania.portaro.datatype.structured.view;

public interface CustomStructuredDatatypeResponse extends StructuredDatatypeResponse {
}
