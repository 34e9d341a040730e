/*
 * Builds a scannable-text value editor for one field of a form object when that field carries
 * ScannableTextEditor, directly or, through the by-type entry point, also in type-use positions.
 * Both public methods funnel into resolveEditor. It starts from an empty editor named after the
 * field and applies the annotation's flags, then validations, editor options, the description and
 * finally modifiers. Each step returns a new immutable editor that is reassigned to the same
 * variable.
 */
package cz.sollania.portaro.form.editor2.scannabletext;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.beans.factory.BeanFactory;

import static cz.sollania.portaro.commons.util.AnnotationUtil.findAnnotationIncludingTypeAnnotations;
import static cz.sollania.portaro.commons.util.AnnotationUtil.hasAnnotationIncludingTypeAnnotations;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"applicationContext"})))
public class ScannableTextValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    // Used only in the final modifier step, where it is handed to
    // ValueEditorModifier.modifyEditor.
    @NonNull
    private final BeanFactory applicationContext;

    @Override
    public Optional<ScannableTextValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false, currentDepartment);
    }

    @Override
    public Optional<ScannableTextValueEditor> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true, currentDepartment);
    }

    private Optional<ScannableTextValueEditor> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) {
        // A field without the annotation yields an empty result, and nothing is built.
        if (!hasAnnotationIncludingTypeAnnotations(formObject, fieldName, ScannableTextEditor.class, searchInTypeAnnotation)) {
            return Optional.empty();
        }

        // If this lookup still finds nothing, every map below does nothing and orElse keeps the
        // editor as it was.
        Optional<ScannableTextEditor> annotation = findAnnotationIncludingTypeAnnotations(formObject, fieldName, ScannableTextEditor.class, searchInTypeAnnotation);

        Optional<EditorOptions> editorOptions = annotation.map(ScannableTextEditor::editorOptions);
        var scannableTextValueEditor = ScannableTextValueEditor.getEmptyEditor()
                .withEditorName(fieldName);
        // A present annotation always supplies a value here, because autosubmit defaults to true
        // and allowedAutomaticStart to false, so both options end up non-null.
        scannableTextValueEditor = annotation.map(ScannableTextEditor::autosubmit)
                .map(scannableTextValueEditor::withAutosubmit)
                .orElse(scannableTextValueEditor);
        scannableTextValueEditor = annotation.map(ScannableTextEditor::allowedAutomaticStart)
                .map(scannableTextValueEditor::withAllowedAutomaticStart)
                .orElse(scannableTextValueEditor);
        // Validations are resolved for the same field with the same type-annotation flag.
        scannableTextValueEditor = ValidationsResolver.processTextValueEditorValidations(formObject, fieldName, scannableTextValueEditor, searchInTypeAnnotation);
        scannableTextValueEditor = ValueEditor.fillValueEditorWithOptions(scannableTextValueEditor, editorOptions);
        scannableTextValueEditor = ValueEditorDescriptionResolver.processDescription(scannableTextValueEditor, formObject, fieldName, searchInTypeAnnotation);
        // Modifiers run last and receive the department, so no earlier step overwrites what they
        // change.
        scannableTextValueEditor = ValueEditorModifier.modifyEditor(formObject, fieldName, searchInTypeAnnotation, scannableTextValueEditor, applicationContext, department);

        return Optional.of(scannableTextValueEditor);
    }

}
