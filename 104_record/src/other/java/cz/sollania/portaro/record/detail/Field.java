/*
 * Sets the common contract of record fields and subfields: each has a UUID, a type that supplies
 * its code and label, a parent container and an optional value holder. Raw text, value and display
 * text all come from that holder. Default methods build positional ids and UUID paths by walking
 * up through the parents, and they derive a field's repetition from its place among same-coded
 * siblings in the parent's field list. To create a subfield, the field's type resolves the
 * subfield type and the new empty field is appended to this field. Equality, through the static
 * helper, depends on the UUID alone.
 */
package cz.sollania.portaro.record.detail;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Contentable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.record.detail.value.FieldValueHolder;
import cz.sollania.portaro.record.detail.value.RecordFieldValueHolder;
import cz.sollania.portaro.record.edit.EmptyFieldCreation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface Field<TYPE extends FieldType, SUBFIELD extends Field<?, ?>> extends Identified<UUID>, Fieldable<TYPE>, Valuable<Object>, CreatableFieldContainer<SUBFIELD>, WithRepetition, Contentable, Serializable {

    String ID_PATH_DELIMITER = "/";

    String KIND_CONTROLFIELD = "CONTROLFIELD";
    String KIND_DATAFIELD = "DATAFIELD";
    String KIND_SUBFIELD = "SUBFIELD";

    /**
     * Builds a datafield whose subfield list starts empty and stays mutable, so tests can add
     * subfields to it later.
     */
    static GenericField<DatafieldType, FieldContainer<Field<?,?>>> testingDatafield(@NonNull UUID id, @NonNull DatafieldType fieldType, FieldContainer<Field<?,?>> parent) {
        //noinspection NullableProblems
        return new GenericField<>(id, KIND_DATAFIELD, fieldType, parent, null, null, null, new ArrayList<>());
    }

    /**
     * MARC id of this field, including the id of its parent field (e.g. 001#0.a#0)
     */
    @JsonIgnore
    @Override
    default FieldId getMarcId() {
        // A subfield chains onto its parent's id, as in 245#0.a#1; when the parent is not
        // Fieldable, the field gets a top-level id with no parent.
        if (getParent() instanceof Fieldable<?> parent) {
            return new FieldId(parent.getMarcId(), getCode(), getRepetition());
        }
        return new FieldId(this.getCode(), this.getRepetition());
    }

    default String getIdPath() {
        // Only Field parents add a segment, so a topfield's path is its own UUID and a subfield's
        // path is parentUuid/ownUuid.
        if (getParent() instanceof Field<?, ?> parent) {
            return parent.getIdPath() + ID_PATH_DELIMITER + getId();
        }
        return getId().toString();
    }

    default String getNumber() {
        return getType().getParentCode();
    }

    @Override
    default String getCode() {
        return getType().getCode();
    }

    @Override
    default Text getFieldTypeText() {
        return getType().getText();
    }

    @JsonIgnore
    TYPE getType();

    default String getTypeId() {
        return getType().getId();
    }

    /**
     * What is repetition of this field to its parent
     */
    @JsonIgnore
    @Override
    default int getRepetition() {
        // Counts the preceding siblings that have the same code, using equals. For example, if the
        // parent holds a, b, a, a and this is the third a, the result is 2. It throws when the
        // parent's list does not contain this field.
        int index = 0;
        for (Field<?, ?> subfield : getParent().getFields()) {
            if (subfield.getCode().equals(getCode())) {
                if (subfield.equals(this)) {
                    return index;
                }
                index++;
            }
        }
        throw new IllegalStateException(String.format("This field (%s) is not in parent field", getTypeId()));
    }

    /**
     * What is repetition of this fields'parent to its parent
     * Very usefull in repeated sequences of subfields of one parent field
     */
    @Deprecated
    @JsonIgnore
    default int getFieldRepetition() {
        // When there is no Field parent, the field's own repetition is used instead.
        if (getParent() instanceof Field<?, ?> parent) {
            return parent.getRepetition();
        }
        return getRepetition();
    }

    @Override
    @JsonIgnore
    String getKind();

    /**
     * Check if this field has no value
     */
    boolean isEmpty();

    boolean hasSameValue(Field<?, ?> another);

    @Nullable
    @Override
    default String getRaw() {
        // A field that has no value holder reports null for both raw label and value.
        if (getValueHolder() == null) {
            return null;
        }
        return getValueHolder().label();
    }

    @Nullable
    @Override
    default Object getValue() {
        if (getValueHolder() == null) {
            return null;
        }
        return getValueHolder().value();
    }

    @Override
    default boolean isOfRecord() {
        return getValueHolder() != null && getValueHolder() instanceof RecordFieldValueHolder;
    }

    @JsonIgnore
    @Nullable FieldValueHolder getValueHolder();

    boolean setValue(@NonNull FieldValueHolder holder);

    boolean deleteValue();

    @NonNull
    @Override
    default Text getText() {
        // Never returns null; a field with no value holder gives an empty text.
        if (getValueHolder() == null) {
            return Texts.ofEmpty();
        }
        return getValueHolder().text();
    }

    /**
     * First indicator of datafield value
     */
    @Nullable
    default Indicator getInd1() {
        return null;
    }

    /**
     * Set 1st indicator (for datafields)
     */
    default void setInd1(Indicator ind1) {
        // Kinds that have no indicators reject any attempt to set one; implementations that
        // support indicators override both setters.
        throw new IllegalStateException(String.format("Indicators are not supported in %s", this));
    }

    /**
     * Second indicator of datafield value
     */
    @Nullable
    default Indicator getInd2() {
        return null;
    }

    default void setInd2(Indicator ind2) {
        throw new IllegalStateException(String.format("Indicators are not supported in %s", this));
    }

    @Override
    @SuppressWarnings("unchecked")
    default SUBFIELD createField(EmptyFieldCreation command) {
        // The subfield type is resolved through this field's type, and the new field gets this
        // field as its parent. Because it is appended at the end, its repetition equals the number
        // of same-coded subfields that were already present.
        FieldType subfieldType = getType().getSubfieldTypeFor(command.fieldTypeId());
        SUBFIELD field = (SUBFIELD) subfieldType.createEmptyField((FieldContainer<Field<?, ?>>) this, command.id());
        add(field);
        return field;
    }

    /**
     * Both objects must be Fields with equal ids, unless they are the same instance; a null on
     * either side always gives false.
     */
    static boolean equals(Object thisObj, Object otherObj) {
        if (thisObj == null || otherObj == null) {
            return false;
        }
        if (thisObj == otherObj) {
            return true;
        }
        if (thisObj instanceof Field && otherObj instanceof Field) {
            @SuppressWarnings("unchecked")
            Identified<UUID> thisField = (Identified<UUID>)thisObj;
            @SuppressWarnings("unchecked")
            Identified<UUID> otherField = (Identified<UUID>)otherObj;
            return Objects.equals(thisField.getId(), otherField.getId());
        } else {
            return false;
        }
    }

}
