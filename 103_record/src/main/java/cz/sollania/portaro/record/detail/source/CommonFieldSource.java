/*
 * Field source kind with no data; all instances compare equal as records.
 */
package cz.sollania.portaro.record.detail.source;

public record CommonFieldSource() implements FieldSource {
}
