/*
 * Sealed, so only HavingAnyOfRecordOrigin and HavingAnyOfRecordTarget may implement it, and a
 * switch over both is exhaustive. Each exposes a reference field type and a set of acceptable
 * records.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Set;

public sealed interface HavingAnyOfRecordReferences extends RecordConstraint permits HavingAnyOfRecordOrigin, HavingAnyOfRecordTarget {
    FieldTypeId refFieldTypeId();

    Set<RecordIdFondPair> acceptableRecords();
}
