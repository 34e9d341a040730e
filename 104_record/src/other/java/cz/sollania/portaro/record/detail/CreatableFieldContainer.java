package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.edit.EmptyFieldCreation;

/**
 * Represents {@link FieldContainer} that is creatable
 */
public interface CreatableFieldContainer<SUBFIELD extends Field<?,?>> extends FieldContainer<SUBFIELD> {
    /**
     * Creates a new child field in this container from the given creation command.
     */
    SUBFIELD createField(EmptyFieldCreation command);
}
