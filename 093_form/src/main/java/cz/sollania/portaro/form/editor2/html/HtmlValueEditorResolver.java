/*
 * Builds an HtmlValueEditor for a form field only when the field carries an HtmlEditor annotation.
 * Both public entry points share one private method and differ only in the flag that is passed to
 * AnnotationUtil as searchInTypeAnnotation. The department argument is never used. The editor
 * starts empty and named after the field, then goes through validation, option and description
 * processing in turn.
 */
package cz.sollania.portaro.form.editor2.html;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.util.Optional;

/**
 * Resolver pro {@link HtmlEditor}
 */

public class HtmlValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    @Override
    public Optional<HtmlValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {

        return resolveEditor(formObject, fieldName, false);
    }

    /**
     * Resolver podle anotace type včetně types
     */
    @Override
    public Optional<HtmlValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {

        return resolveEditor(formObject, fieldName, true);
    }

    /**
     * Each step takes the editor returned by the previous one, so later steps see the name,
     * validations and options that were already set.
     */
    private Optional<HtmlValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation) {

        // A field without the annotation gets an empty Optional, and no editor is built for it.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, HtmlEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }

        Optional<HtmlEditor> editorAnnotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, HtmlEditor.class, searchInTypeAnnotation);
        // If the lookup finds nothing, this Optional is empty too and is still passed on to the
        // options step below.
        Optional<EditorOptions> optionsAnnotation = editorAnnotation.map(HtmlEditor::editorOptions);
        HtmlValueEditor editor = HtmlValueEditor.getEmptyEditor().withEditorName(fieldName);
        editor = ValidationsResolver.processCommonValueEditorValidations(formObject, fieldName, editor, searchInTypeAnnotation);
        editor = ValueEditor.fillValueEditorWithOptions(editor, optionsAnnotation);
        editor = ValueEditorDescriptionResolver.processDescription(editor, formObject, fieldName, searchInTypeAnnotation);

        return Optional.of(editor);
    }
}
