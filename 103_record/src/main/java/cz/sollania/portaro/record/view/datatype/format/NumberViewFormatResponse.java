/*
 * Number view formats as exposed in responses, mirroring the domain view formats.
 */
package cz.sollania.portaro.record.view.datatype.format;

public enum NumberViewFormatResponse {
    STANDARD,
    PERCENTAGE
}
