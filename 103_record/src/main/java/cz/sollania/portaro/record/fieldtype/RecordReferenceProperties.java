/*
 * Reference settings for a field: whether it is parentable, its root fond, and the fonds a
 * reference may target.
 */
package cz.sollania.portaro.record.fieldtype;

import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.SimpleFondResponse;

import java.util.Collection;

import lombok.NonNull;

public record RecordReferenceProperties(
        @NonNull Boolean parentable,
        @NonNull SimpleFondResponse rootFond,
        @NonNull Collection<Fond> possibleReferenceTargetFonds
) {
}
