/*
 * Builds a NumberValueEditor for a form field marked with NumberEditor, reading annotations from
 * the field alone or also from its type, depending on the entry point. resolveProperty starts from
 * an empty editor named after the field and replaces it step by step. Each step returns a new
 * editor: decimal and step options, then validation rules, then the annotation's EditorOptions,
 * then a description. Validation limits come from ValidationsResolver and are packed into a
 * NumberValueEditorValidations.
 */
package cz.sollania.portaro.form.editor2.number;

import cz.sollania.portaro.commons.object.StaticProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;
import cz.sollania.portaro.form.validation.ValueEditorAsyncValidation;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class NumberValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    /**
     * Also searches type annotations; currentDepartment plays no part in the result.
     */
    @Override
    public Optional<? extends ValueEditor<?, ?, ?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return this.resolveProperty(formObject, fieldName, true);
    }

    /**
     * Looks only at the field's own annotations; currentDepartment is ignored here too.
     */
    @Override
    public Optional<NumberValueEditor> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return this.resolveProperty(formObject, fieldName, false);
    }

    /**
     * The same searchInTypeAnnotation flag goes to every lookup below, so the presence check, the
     * options, the validations and the description all come from the same annotation scope.
     */
    public Optional<NumberValueEditor> resolveProperty(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        // A field without NumberEditor gets no editor at all, not an editor with defaults.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, NumberEditor.class, searchInTypeAnnotation))
            return Optional.empty();

        Optional<NumberEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, NumberEditor.class,
                searchInTypeAnnotation);

        Optional<EditorOptions> editorOptions = annotation.map(NumberEditor::editorOptions);

        // The editor name is the raw field name, with no prefix or formatting.
        NumberValueEditor numberValueEditor = NumberValueEditor.getEmptyEditor()
                .withEditorName(fieldName);

        Optional<Boolean> decimal = annotation.map(NumberEditor::decimal);
        // The editor has no options on the first change, so empty options are created. The step
        // block below reuses whatever options exist, so decimal and step end up in one options
        // object.
        if (decimal.isPresent())
            numberValueEditor = numberValueEditor.withOptions(numberValueEditor.getOptions()
                    .orElseGet(NumberValueEditorOptions::getEmptyOptions)
                    .withDecimal(decimal.get()));

        Optional<Double> step = annotation.map(NumberEditor::step);
        if (step.isPresent())
            numberValueEditor = numberValueEditor.withOptions(numberValueEditor.getOptions()
                    .orElseGet(NumberValueEditorOptions::getEmptyOptions)
                    .withStep(step.get()));

        // Validation rules are attached before the generic editor options and the description are
        // filled in.
        numberValueEditor = this.processEditorValidations(formObject, fieldName, numberValueEditor, searchInTypeAnnotation);

        numberValueEditor = ValueEditor.fillValueEditorWithOptions(numberValueEditor, editorOptions);

        numberValueEditor = ValueEditorDescriptionResolver.processDescription(numberValueEditor, formObject, fieldName,
                searchInTypeAnnotation);

        return Optional.of(numberValueEditor);
    }

    /**
     * Collects required, async, length and numeric bound rules for the field and attaches them as
     * one validations object.
     */
    private NumberValueEditor processEditorValidations(Object formObject, String fieldName, NumberValueEditor numberValueEditor,
                                                       boolean searchInTypeAnnotation) {

        Optional<Boolean> required = ValidationsResolver.getRequired(formObject, fieldName, searchInTypeAnnotation);
        Optional<ValueEditorAsyncValidation> async = ValidationsResolver.getAsync(formObject, fieldName, searchInTypeAnnotation);
        Optional<Integer> minLength = ValidationsResolver.getMinLength(formObject, fieldName, searchInTypeAnnotation);
        Optional<Integer> maxLength = ValidationsResolver.getMaxLength(formObject, fieldName, searchInTypeAnnotation);
        Optional<Long> min = ValidationsResolver.getMin(formObject, fieldName, searchInTypeAnnotation);
        Optional<Long> max = ValidationsResolver.getMax(formObject, fieldName, searchInTypeAnnotation);
        Optional<BigDecimal> decimalMin = ValidationsResolver.getDecimalMin(formObject, fieldName, searchInTypeAnnotation);
        Optional<BigDecimal> decimalMax = ValidationsResolver.getDecimalMax(formObject, fieldName, searchInTypeAnnotation);

        // A validations object is attached only if at least one rule was found; otherwise the
        // editor keeps its previous validations.
        if (required.isPresent() || async.isPresent() || minLength.isPresent() || maxLength.isPresent() || min.isPresent()
                || max.isPresent() || decimalMin.isPresent() || decimalMax.isPresent())

            // decimal min/max take precedence over integral min/max
            numberValueEditor = numberValueEditor.withValidations(new NumberValueEditorValidations(required.orElse(null), async.orElse(null),
                    minLength.map(StaticProvider::of).orElse(null), maxLength.map(StaticProvider::of).orElse(null),
                    decimalMin.map(dm -> StaticProvider.of(dm.doubleValue()))
                            .orElse(min.map(m -> StaticProvider.of(m.doubleValue())).orElse(null)),
                    decimalMax.map(dm -> StaticProvider.of(dm.doubleValue()))
                            .orElse(max.map(m -> StaticProvider.of(m.doubleValue())).orElse(null)), null));

        return numberValueEditor;
    }

}
