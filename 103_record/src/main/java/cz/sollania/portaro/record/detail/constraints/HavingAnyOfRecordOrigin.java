/*
 * Record constraint holding a reference field type and a set of acceptable records. It is one of
 * the two records permitted to implement HavingAnyOfRecordReferences.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Set;

import lombok.NonNull;

public record HavingAnyOfRecordOrigin(@NonNull FieldTypeId refFieldTypeId,
                                      @NonNull Set<RecordIdFondPair> acceptableRecords) implements HavingAnyOfRecordReferences {
}
