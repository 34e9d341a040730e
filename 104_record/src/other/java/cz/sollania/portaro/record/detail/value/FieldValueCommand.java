/*
 * Marker type for conversion inputs; FieldValueConverter picks a converter by a command's runtime
 * class.
 */
package cz.sollania.portaro.record.detail.value;

public interface FieldValueCommand {


}
