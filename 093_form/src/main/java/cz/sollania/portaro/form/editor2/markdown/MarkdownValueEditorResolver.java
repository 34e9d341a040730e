/*
 * Resolves a Markdown editor for a form field. Both entry points share resolveEditor and differ
 * only in whether the MarkdownEditor annotation is also searched among type annotations. When it
 * is found, an empty editor named after the field passes in turn through the text validations, the
 * annotation's editor options and the field's description.
 */
package cz.sollania.portaro.form.editor2.markdown;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Optional;

import lombok.NoArgsConstructor;

/**
 * Builds a MarkdownValueEditor for fields annotated with MarkdownEditor, with the text validations
 * (required, length, pattern) read from the field.
 */
@NoArgsConstructor
public class MarkdownValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    @Override
    public Optional<MarkdownValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false);
    }

    @Override
    public Optional<MarkdownValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true);
    }

    private Optional<MarkdownValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        Optional<MarkdownEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, MarkdownEditor.class, searchInTypeAnnotation);
        // An empty result means this resolver does not apply to the field.
        if (annotation.isEmpty()) {
            return Optional.empty();
        }
        // The annotation is present at this point, so this Optional always holds the options; the
        // Optional form is what fillValueEditorWithOptions takes.
        Optional<EditorOptions> editorOptions = annotation.map(MarkdownEditor::editorOptions);
        MarkdownValueEditor editor = MarkdownValueEditor.getEmptyEditor()
                .withEditorName(fieldName);
        // Each step returns a new immutable copy, so its result must be reassigned. The order
        // means each later step works on an editor that already has the earlier settings.
        editor = ValidationsResolver.processTextValueEditorValidations(formObject, fieldName, editor, searchInTypeAnnotation);
        editor = ValueEditor.fillValueEditorWithOptions(editor, editorOptions);
        editor = ValueEditorDescriptionResolver.processDescription(editor, formObject, fieldName, searchInTypeAnnotation);
        return Optional.of(editor);
    }

}
