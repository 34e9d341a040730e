/*
 * Extends the field type contract with what the record editor needs: an editor, a display type, an
 * entry-element flag, and subfield access that again returns editable types. Default values are
 * empty unless an implementation resolves them. The edit note is looked up by the message code
 * field.editNote. followed by the MARC id, and falls back to empty text.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor.ValueEditorProvider;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.lang.Nullable;

import static java.lang.String.format;

public interface EditableFieldType extends FieldType, ValueEditorProvider {

    /**
     * May be null; EditableDatafieldTypeProxy returns null because editing happens in its
     * subfields, which carry their own editors.
     */
    @Nullable
    ValueEditor<?, ?, ?> getEditor();

    @Override
    @NonNull
    List<EditableFieldType> getSubfieldTypes();

    @Override
    @NonNull
    EditableFieldType getSubfieldTypeFor(FieldTypeId fieldTypeId);

    boolean isEntryElement();

    FieldDisplayType getDisplayType();

    default Optional<@NotBlank String> getDefaultValue(@NonNull Fond fond, @NonNull Department ctx) {
        return Optional.empty();
    }

    default Text getEditNote() {
        var columnMessageCode = Texts.ofMessageCoded(format("field.editNote.%s", getMarcId()));
        return Texts.ofDefaulted(columnMessageCode, Texts.ofEmpty());
    }
}
