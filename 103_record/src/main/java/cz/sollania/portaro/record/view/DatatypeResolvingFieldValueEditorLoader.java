/*
 * Chooses the value editor for an editable field type, then sets its visibility, disabled state
 * and required flag from the field type. A field linking to a root fond gets a record editor.
 * Otherwise the editor comes from the datatype, with an empty text editor as fallback, and two
 * cases replace it: text shown as markdown gets a markdown editor, and a date link field gets a
 * date-only editor with a minimum year of 1000. enhance runs last, so its flags override any
 * copied from the base editor.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.form.editor.ValueEditorByDatatypeLoader;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorOptions;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.editor2.date.DateValueEditor;
import cz.sollania.portaro.form.editor2.markdown.MarkdownValueEditor;
import cz.sollania.portaro.form.editor2.record.RecordValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorValidations;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.record.detail.format.TextValueFormat;
import cz.sollania.portaro.record.detail.format.TextViewFormat;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldDisplayType;
import cz.sollania.portaro.record.fond.Fond;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DatatypeResolvingFieldValueEditorLoader implements FieldValueEditorLoader {

    @NonNull
    private final ValueEditorByDatatypeLoader valueEditorByDatatypeLoader;
    /**
     * Builds a record editor for the root fond that a linking field refers to.
     */
    @NonNull
    private final Function<@NonNull Fond, @NonNull RecordValueEditor> recordEditorFactory;
    /**
     * Supplies the zone in which the earliest allowed date is converted to an instant.
     */
    @NonNull
    private final Provider<@NonNull ZoneId> timeZoneProvider;

    @Override
    public ValueEditor<?, ?, ?> getEditor(EditableFieldType<?> fieldType) {
        ValueEditor<?, ?, ? extends ValueEditor<?, ?, ?>> editor = getEditorByFieldType(fieldType);
        return enhance(fieldType, editor);
    }

    private ValueEditor<?, ?, ?> getEditorByFieldType(EditableFieldType<?> fieldType) {
        Optional<Fond> linkedRecordFond = fieldType.getRefRootFond();
        // A root fond takes precedence over the datatype, so neither replacement below applies to
        // such fields.
        if (linkedRecordFond.isPresent()) {
            return recordEditorFactory.apply(linkedRecordFond.get());
        }
        ValueEditor<?, ?, ? extends ValueEditor<?, ?, ?>> editor = valueEditorByDatatypeLoader.getEditor(fieldType.getValueDatatypeOrThrow())
            .orElseGet(TextValueEditor::getEmptyEditor);
        // when text field is formatted as markdown, replace the text editor with markdown editor
        if (editor.getType().equals(BasicValueEditorType.TEXT) && fieldType.getValueFormat().isPresent() && fieldType.getValueFormat().get() instanceof TextValueFormat textValueFormat && textValueFormat.viewFormat().equals(TextViewFormat.MARKDOWN)) {
            return MarkdownValueEditor.getEmptyEditor()
                .withEditorId(editor.getEditorId().orElse(null))
                .withEditorName(editor.getEditorName().orElse(null))
                .withPlaceholder(editor.getPlaceholder().orElse(null))
                .withDisabled(editor.getDisabled().orElse(false))
                .withVisible(editor.getVisible().orElse(null))
                .withValidations((TextValueEditorValidations) editor.getValidations().orElse(null))
                ;
        }
        // when field is date rendered as link, lets also add validation for year
        if (fieldType.getValueDatatype().isPresent() && fieldType.getValueDatatype().get().equals(CoreConstants.Datatype.DATE) && fieldType.isLinkFieldType()) {
            return DateValueEditor.getEmptyEditor()
                .withEditorId(editor.getEditorId().orElse(null))
                .withEditorName(editor.getEditorName().orElse(null))
                .withPlaceholder(editor.getPlaceholder().orElse(null))
                .withDisabled(editor.getDisabled().orElse(false))
                .withVisible(editor.getVisible().orElse(null))
                .withOnlyDate(true)
                .withMinDateValidation(forceFourDigitsYearFormatWithMinYearValidation())
                ;
        }
        // Neither replacement applied, so the datatype editor is looked up again with the same
        // empty text fallback.
        return valueEditorByDatatypeLoader.getEditor(fieldType.getValueDatatypeOrThrow())
            .orElseGet(TextValueEditor::getEmptyEditor);
    }

    /**
     * The instant is computed once per call, at midnight on 1 January 1000 in the current zone,
     * and the returned provider always yields that fixed value, for example 1000-01-01T00:00:00Z
     * when the zone is UTC.
     */
    private Provider<Instant> forceFourDigitsYearFormatWithMinYearValidation() {
        Instant smallestFourDigitYear = LocalDate.of(1000, 1, 1)
            .atStartOfDay()
            .atZone(timeZoneProvider.get())
            .toInstant();
        return () -> smallestFourDigitYear;
    }

    /**
     * result is reassigned from each with call, so visible, disabled and required are applied in
     * turn along one chain; the final cast only restates the generic bounds.
     */
    private static ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, ? extends ValueEditor<?, ?, ?>> enhance(EditableFieldType<?> fieldType, ValueEditor<?, ?, ? extends ValueEditor<?, ?, ?>> editor) {
        ValueEditor<?, ?, ? extends ValueEditor<?, ?, ?>> result = editor;
        result = result.withVisible(isVisible(fieldType));
        result = result.withDisabled(!isEditorEditable(fieldType));
        result = result.withRequired(isEditorRequired(fieldType));
        return (ValueEditor<? extends ValueEditorOptions, ? extends ValueEditorValidations, ? extends ValueEditor<?, ?, ?>>) result;
    }

    private static boolean isVisible(EditableFieldType<?> fieldType) {
        // editor is visible only for showable fields
        return FieldDisplayType.ALL_SHOWABLE.contains(fieldType.getDisplayType());
    }

    /**
     * A field is editable only when its display type is editable and it either has no formula, or
     * has a formula but is a link field. For example, a formula field that is not a link is
     * disabled.
     */
    private static boolean isEditorEditable(@NonNull EditableFieldType<?> fieldType) {
        if (!FieldDisplayType.ALL_EDITABLE.contains(fieldType.getDisplayType())) {
            return false;
        }
        // no editor for formula field...
        if (fieldType.getFormula().isEmpty()) {
            return true; // no formula - can edit
        } else {
            // only when is field autocomplete linked to existing record/thesauric concept
            return fieldType.isLinkFieldType();
        }
    }

    private static boolean isEditorRequired(EditableFieldType<?> fieldType) {
        return fieldType.isRequired();
    }

}
