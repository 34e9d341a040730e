/*
 * Record constraint holding a single required fond.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.fond.Fond;

import lombok.NonNull;

public record HavingFond(@NonNull Fond fond) implements RecordConstraint {
}
