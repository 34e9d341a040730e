/*
 * Empty marker record implementing RecordConstraint; it carries no data.
 */
package cz.sollania.portaro.record.detail.constraints;

public record ActiveRecord() implements RecordConstraint {
}
