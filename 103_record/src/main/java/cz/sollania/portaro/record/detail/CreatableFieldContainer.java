/*
 * Field container that can also create a new empty field from a creation command.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.record.edit.EmptyFieldCreation;

public interface CreatableFieldContainer extends FieldContainer {

    Field<?> createField(EmptyFieldCreation command);
}
