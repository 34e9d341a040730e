/*
 * Holds one loaded record field as a tree node whose subfields are further RecordField instances.
 * Identity, type, database order and modification time are fixed at construction. Text value,
 * link, suffix, origin record and backing entity stay mutable through setters, so later steps can
 * fill or replace them after the node exists. Lombok's @NonNull on the constructor parameters
 * makes construction throw NullPointerException when any required member is null.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.validation.nullablenotempty.NullableNotEmpty;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.edit.EditableFieldType;

import jakarta.annotation.Nullable;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

import static lombok.AccessLevel.PRIVATE;

@Getter
@FieldDefaults(makeFinal = true, level = PRIVATE)
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"id", "recordFieldId", "fieldType", "databaseOrder",
        "lastModificationDate", "subfields", "textValue", "problem", "recordLink", "textSuffix", "originRecordId",
        "sourceEntity"}))
public class RecordField {

    @NonNull
    UUID id;
    @NonNull
    RecordFieldId recordFieldId;
    @NonNull
    EditableFieldType<?> fieldType;
    @NonNull
    Integer databaseOrder;
    @NonNull
    Instant lastModificationDate;
    /**
     * Must not be null, but can be empty.
     */
    @NonNull
    List<RecordField> subfields;

    @Nullable
    @NullableNotBlank
    @Setter
    @NonFinal
    String textValue;
    @Nullable
    @NullableNotBlank
    String problem;
    @Nullable
    @Setter
    @NonFinal
    RecordIdFondPair recordLink;
    @Nullable
    @NullableNotEmpty
    @Setter
    @NonFinal
    String textSuffix;
    @Nullable
    @Setter
    @NonFinal
    RecordIdFondPair originRecordId;
    // Points back to the database row this field was built from, when there is one.
    @Nullable
    @Setter
    @NonFinal
    RecordFieldEntity sourceEntity;

    /**
     * Returns current level field index.
     * @implNote Outputs same value as {@link #getFieldId()}.{@link FieldId#getRepetition()}.
     *
     * @return Current level field index.
     */
    @NonNull
    public Integer getCurrentLevelFieldIndex() {
        // Reads the repetition from the FieldId inside recordFieldId, so it always agrees with
        // getFieldId().
        return recordFieldId.fieldId().getRepetition();
    }

    @NonNull
    public FieldId getFieldId() {
        return recordFieldId.fieldId();
    }

    @Override
    public String toString() {
        // Leaves out id, fieldType, databaseOrder, lastModificationDate, problem and textSuffix,
        // and prints subfields recursively through their own toString.
        return "RecordField{" +
                "recordFieldId=" + recordFieldId +
                ", textValue='" + textValue + '\'' +
                ", recordLink=" + recordLink +
                ", subfields=" + subfields +
                ", originRecordId =" + originRecordId +
                ", sourceEntity=" + sourceEntity +
                '}';
    }
}
