/*
 * Builds a RangeValueEditor for a form field that carries @RangeEditor, with the lookup including
 * type annotations when asked. Both public resolve methods route to resolveProperty. It returns
 * empty when the annotation is absent. Otherwise it copies the annotation's bounds and flags into
 * options, names the editor after the field, and passes it through a fixed chain of shared steps.
 * The BeanFactory is handed only to the last step, together with the department.
 */
package cz.sollania.portaro.form.editor2.range;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.ValueEditorLocalizationsHelper;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
public class RangeValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    private final @NonNull BeanFactory beanFactory;

    /**
     * Passes true, so the annotation lookup includes type annotations.
     */
    @Override
    public Optional<? extends ValueEditor<?, ?, ?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveProperty(formObject, fieldName, true, currentDepartment);
    }

    /**
     * Passes false, so only annotations found without the type-annotation search count.
     */
    @Override
    public Optional<RangeValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveProperty(formObject, fieldName, false, currentDepartment);
    }

    public Optional<RangeValueEditor> resolveProperty(Object formObject, String fieldName, boolean searchInTypeAnnotation, Department department) throws TypeMismatchException {

        try {

            if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, RangeEditor.class, searchInTypeAnnotation)) {
                return Optional.empty();
            }

            // isAssignableFrom requires the declared field type to be Range or a supertype of it,
            // such as Object; a field declared as BasicRange fails here.
            if (!ObjectUtil.getField(formObject, fieldName).getType().isAssignableFrom(Range.class)) {
                throw new RuntimeException("@RangeEditor can be used only on Range interface");
            }

            Optional<RangeEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, RangeEditor.class, searchInTypeAnnotation);
            // The annotation elements min and max have no defaults, so these orElseThrow branches
            // fire only if this second lookup returns empty after the first check found the
            // annotation.
            Integer min = annotation.map(RangeEditor::min).orElseThrow(() -> new IllegalArgumentException("Min not set"));
            Integer max = annotation.map(RangeEditor::max).orElseThrow(() -> new IllegalArgumentException("Max not set"));
            Boolean extremesAsNull = annotation.map(RangeEditor::extremesAsNull).orElseThrow(() -> new IllegalArgumentException("extremesAsNull not set"));
            Boolean emptyAsNull = annotation.map(RangeEditor::emptyAsNull).orElseThrow(() -> new IllegalArgumentException("emptyAsNull not set"));

            // Step and pitPoints are left null, since the annotation has no elements for them.
            RangeValueEditorOptions rangeValueEditorOptions = RangeValueEditorOptions.getEmptyOptions()
                    .withMin(min)
                    .withMax(max)
                    .withExtremesAsNull(extremesAsNull)
                    .withEmptyAsNull(emptyAsNull);

            Optional<EditorOptions> editorOptions = annotation.map(RangeEditor::editorOptions);
            // The field name becomes the editor name before the shared steps run.
            RangeValueEditor rangeValueEditor = RangeValueEditor.getEmptyEditor()
                    .withEditorName(fieldName)
                    .withOptions(rangeValueEditorOptions);

            // Each step takes the previous step's result, so later steps see what earlier ones
            // set; the modifier with the bean factory and department runs last.
            rangeValueEditor = ValueEditor.fillValueEditorWithOptions(rangeValueEditor, editorOptions);
            rangeValueEditor = ValueEditorDescriptionResolver.processDescription(rangeValueEditor, formObject, fieldName, searchInTypeAnnotation);
            rangeValueEditor = ValueEditorLocalizationsHelper.processLocalizations(rangeValueEditor, formObject, fieldName, searchInTypeAnnotation);
            rangeValueEditor = ValueEditorAliasType.aliasEditor(formObject, fieldName, searchInTypeAnnotation, rangeValueEditor);
            rangeValueEditor = ValueEditorModifier.modifyEditor(formObject, fieldName, searchInTypeAnnotation, rangeValueEditor, beanFactory, department);
            return Optional.of(rangeValueEditor);

        } catch (Throwable ex) {
            throw ex;
        }
    }
}
