/*
 * Supplies the value editor to use for a given field type.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.record.detail.FieldType;

public interface ValueEditorByFieldTypeLoader {

    ValueEditor<?, ?, ?> getEditor(FieldType fieldType);

    static ValueEditorByFieldTypeLoader testingTextEditorReturning() {
        // Ignores the field type and returns the empty text editor on every call, using a raw cast
        // to fit the wildcard return type.
        return fieldType -> (ValueEditor) TextValueEditor.getEmptyEditor();
    }

}
