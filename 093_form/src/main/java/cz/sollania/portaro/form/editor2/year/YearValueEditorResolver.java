/*
 * Builds a YearValueEditor for a form field that carries the @YearEditor annotation, and returns
 * empty for fields without it. Both public entry points share resolveEditor and differ only in
 * whether type-use annotations are searched. The editor is built as a chain of immutable copies:
 * first the empty editor named after the field, then validations, then annotation options, then
 * the description. Each step returns a new instance, so the result of each one must be reassigned
 * for the next to build on it.
 */
package cz.sollania.portaro.form.editor2.year;

import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Optional;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class YearValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    @Override
    public Optional<YearValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false);
    }

    @Override
    public Optional<YearValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true);
    }

    private Optional<YearValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        // An absent annotation ends resolution here, so fields that carry no @YearEditor never get
        // a year editor.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, YearEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }
        Optional<YearEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, YearEditor.class, searchInTypeAnnotation);
        Optional<EditorOptions> editorOptions = annotation.map(YearEditor::editorOptions);
        // The field name becomes the editor name; the later steps only add to this copy.
        YearValueEditor yearValueEditor = YearValueEditor.getEmptyEditor()
                .withEditorName(fieldName);
        yearValueEditor = processEditorValidations(formObject, fieldName, yearValueEditor, searchInTypeAnnotation);
        // The options come from the annotation's editorOptions; when the annotation lookup finds
        // nothing, the Optional is empty.
        yearValueEditor = ValueEditor.fillValueEditorWithOptions(yearValueEditor, editorOptions);
        yearValueEditor = ValueEditorDescriptionResolver.processDescription(yearValueEditor, formObject, fieldName, searchInTypeAnnotation);
        return Optional.of(yearValueEditor);
    }

    /**
     * Reads four separate validation annotations from the field: required, async, min and max.
     */
    public YearValueEditor processEditorValidations(Object formObject, String fieldName, YearValueEditor yearValueEditor, boolean searchInTypeAnnotation) {
        var required = ValidationsResolver.getRequired(formObject, fieldName, searchInTypeAnnotation);
        var async = ValidationsResolver.getAsync(formObject, fieldName, searchInTypeAnnotation);
        var min = ValidationsResolver.getMin(formObject, fieldName, searchInTypeAnnotation);
        var max = ValidationsResolver.getMax(formObject, fieldName, searchInTypeAnnotation);
        // Validations are attached only if at least one rule exists, so a field with none keeps
        // null validations and getValidations stays empty. For example, when only required is
        // present, the result is validations(required, null, null, null).
        if (required.isPresent() || async.isPresent() || min.isPresent() || max.isPresent()) {
            // The min and max values are wrapped as StaticProvider instances, because the
            // validations type holds providers rather than plain values.
            yearValueEditor = yearValueEditor
                    .withValidations(new YearValueEditorValidations(required.orElse(null), async.orElse(null), min.map(StaticProvider::of).orElse(null), max.map(StaticProvider::of).orElse(null)));
        }
        return yearValueEditor;
    }

}
