/*
 * Picks a value editor for a field type from the field's scalar datatype. The record-specific
 * resolver is asked first, and its editor wins when present. Otherwise the general datatype loader
 * is consulted, and when it has nothing an empty text editor is used, so some editor is always
 * returned.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.record.RecordValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.record.detail.FieldType;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Slf4j
public class DatatypeResolvingValueEditorByFieldTypeLoader implements ValueEditorByFieldTypeLoader {

    @NonNull
    ValueEditorByDatatypeLoader valueEditorByDatatypeLoader;

    @NonNull
    ValueEditorByDatatypeResolver<RecordValueEditor> recordValueEditorByDatatypeResolver;

    @Override
    public ValueEditor<?, ?, ?> getEditor(FieldType fieldType) {

        ScalarDatatype datatype = fieldType.getValueDatatypeOrThrow();

        Optional<RecordValueEditor> recordValueEditorOpt = recordValueEditorByDatatypeResolver.getEditor(datatype);
        if (recordValueEditorOpt.isPresent()) {
            return recordValueEditorOpt.get();
        }

        // Example: a datatype known to neither the record resolver nor the datatype loader ends
        // here with TextValueEditor.getEmptyEditor rather than an empty Optional.
        ValueEditor<?, ?, ?> editor = valueEditorByDatatypeLoader.getEditor(datatype).orElseGet(TextValueEditor::getEmptyEditor);

        editor = modifyWhenTextValueEditor(fieldType, editor);
        return editor;
    }

    private ValueEditor<?, ?, ?> modifyWhenTextValueEditor(FieldType fieldType, ValueEditor<?, ?, ?> editor) {
        return editor;
    }
}
