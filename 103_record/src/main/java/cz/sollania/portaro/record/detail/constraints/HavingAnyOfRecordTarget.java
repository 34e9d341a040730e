/*
 * Record constraint holding a reference field type and a set of acceptable records. It is the
 * target counterpart of HavingAnyOfRecordOrigin under HavingAnyOfRecordReferences.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Set;

import lombok.NonNull;

public record HavingAnyOfRecordTarget(@NonNull FieldTypeId refFieldTypeId,
                                      @NonNull Set<RecordIdFondPair> acceptableRecords) implements HavingAnyOfRecordReferences {
}
