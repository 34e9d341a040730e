/*
 * An editing session over one record. It acts as a creatable field container whose subfield types
 * are editable ones, and it reports draft, deleted, saved-revision and authority flags. Most
 * mutating operations return an editation so calls can be chained. publish and saveIfModified need
 * the user's department and authentication. The copy operation inherited from the container is
 * refused by default.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.CreatableFieldContainer;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeListable;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public interface RecordEditation extends Identified<String>, CreatableFieldContainer, FieldTypeListable<FieldType<?>>, RecordEditationNotifier {

    boolean isDraft();

    boolean isDeleted();

    boolean isRevisionSaved();

    boolean isAuthority();

    @NonNull Fond getFond();

    @NonNull Record getRecord();

    @Override
    @NonNull List<? extends EditableFieldType<?>> getSubfieldTypes();

    /**
     * Replaces all fields with the fields from the given field container.
     */
    RecordEditation replaceAllFields(FieldContainer sourceFields);

    RecordEditation moveFields(FieldMovementCommand move);

    RecordEditation changeFond(Fond targetFond);

    RecordEditation changeStatus(RecordStatus recordStatus, Department department);

    /**
     * Unlike the other mutators, this one returns nothing and cannot be chained.
     */
    void copyTopfield(Field<?> source, Field<?> newField);

    /**
     * Declares IllegalStateException, which implementations may throw when the editation cannot be
     * published in its current state.
     */
    RecordEditation publish(@NonNull Department userDepartment, @NonNull UserAuthentication user) throws IllegalStateException;

    RecordEditation saveIfModified(@NonNull Department userDepartment, @NonNull UserAuthentication userAuthentication);

    @Override
    default RecordEditation copy(@NonNull RecordIdFondPair newRecordIdFondPair, @Nullable Integer kindedId) {
        throw new IllegalArgumentException("RecordEditations are not copiable!");
    }

}
