/*
 * Field source kind for the native name; it has no components, so all instances are equal.
 */
package cz.sollania.portaro.record.detail.source;

public record NativeNameFieldSource() implements FieldSource {
}
