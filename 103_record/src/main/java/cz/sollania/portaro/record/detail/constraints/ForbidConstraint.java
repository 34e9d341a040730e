/*
 * Record constraint with no components; only its type carries meaning.
 */
package cz.sollania.portaro.record.detail.constraints;

public record ForbidConstraint() implements RecordConstraint {
}
