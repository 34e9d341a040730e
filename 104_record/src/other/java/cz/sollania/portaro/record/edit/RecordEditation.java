/*
 * Contract for an editing session over one record. It is identified by a string id, holds edited
 * fields that can be created, lists editable field types and receives change notifications.
 * Besides flags for draft, deleted, revision-saved and authority state, it changes fond and
 * catalogization phase, sets datafield indicators, copies top fields, and publishes or saves. The
 * chaining methods return an editation, which lets wrappers return themselves.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordCatalogizationPhase;
import cz.sollania.portaro.record.detail.CreatableFieldContainer;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeListable;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RecordEditation extends Identified<String>, CreatableFieldContainer<EditedField>, FieldTypeListable<EditableFieldType>, RecordEditationNotifier {

    boolean isDraft();

    boolean isDeleted();

    boolean isRevisionSaved();

    boolean isAuthority();

    Fond getFond();

    Record getRecord();

    Department getDepartment();

    /**
     * Redeclared with Lombok's NonNull so implementations mark the returned list as non-null.
     */
    @Override
    @NonNull List<? extends EditableFieldType> getSubfieldTypes();

    void setDatafieldIndicators(UUID fieldId, Indicator ind1, Indicator ind2);

    RecordEditation changeFond(Fond fond);

    RecordEditation changeCatalogizationPhase(RecordCatalogizationPhase status);

    void copyTopfield(EditedField targetField, Field<?, ?> sourceTopfield);

    RecordEditation publish() throws IllegalStateException;
    RecordEditation saveIfModified();

}
