package cz.sollania.portaro.record.view;

import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.record.edit.EditableFieldType;

import java.util.Optional;

public interface FieldValueEditorLoader {

    /**
     * Returns editor of a field. The field is expected to be datatyped.
     * @param fieldType editable field type
     * @see #getEditorIfDatatyped(EditableFieldType)
     */
    ValueEditor<?, ?, ?> getEditor(EditableFieldType<?> fieldType);

    /**
     * Safe call to {@link #getEditor(EditableFieldType)}, empty when the field has no datatype.
     */
    default Optional<ValueEditor<?, ?, ?>> getEditorIfDatatyped(EditableFieldType<?> fieldType) {
        // Guards getEditor, which otherwise calls getValueDatatypeOrThrow on fields without a
        // datatype. Link fields with a fond are still skipped here when they have no datatype.
        if (fieldType.getValueDatatype().isPresent()) {
            return Optional.of(getEditor(fieldType));
        } else {
            return Optional.empty();
        }
    }

}
