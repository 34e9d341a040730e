/*
 * Resolves a price editor for a form field. When PriceEditor is found on the field, or also among
 * type annotations through resolveByTypeAnnotation, the currencies come from the Spring bean named
 * in the annotation. They are wrapped as single-choice options of a PRICE editor named after the
 * field. Common validations and then the annotation's editor options are applied, and each step
 * returns a new editor.
 */
package cz.sollania.portaro.form.editor2.price;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.BasicValueEditorType;
import cz.sollania.portaro.form.editor2.DefaultValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorValidations;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableValueEditorOptions;
import cz.sollania.portaro.form.validation.ValidationsResolver;
import cz.sollania.portaro.formannotation.annotations.valueeditor.price.PriceEditor;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

/**
 * Editor of a field with {@link PriceEditor}: the amount with a currency chosen from the values of
 * the bean valuesSourceBean (e.g. the exemplar's price and the currencies of def_meny).
 */
@RequiredArgsConstructor
public class PriceValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    /**
     * Used to look up the currency bean by name on every resolution, so the bean has to exist when
     * a form is resolved.
     */
    @NonNull private final BeanFactory beanFactory;

    @Override
    public Optional<DefaultValueEditor<SingleAcceptableValueEditorOptions<Object>, ValueEditorValidations>> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, false);
    }

    @Override
    public Optional<DefaultValueEditor<SingleAcceptableValueEditorOptions<Object>, ValueEditorValidations>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, true);
    }

    /**
     * The raw AllValuesProvider bean is taken as AllValuesProvider of Object, so its values are
     * used as given.
     */
    @SuppressWarnings("unchecked")
    private Optional<DefaultValueEditor<SingleAcceptableValueEditorOptions<Object>, ValueEditorValidations>> resolveEditor(Object formObject, String fieldName, boolean searchInTypeAnnotation) {
        return AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, PriceEditor.class, searchInTypeAnnotation).map(annotation -> {
            // A bean name that is not defined, or a bean of another type, makes getBean throw a
            // BeansException, so resolution fails rather than returning empty.
            AllValuesProvider<Object> currencies = beanFactory.getBean(annotation.valuesSourceBean(), AllValuesProvider.class);
            // Only the type, the field name and the currency options are set here; the other
            // positions stay null.
            DefaultValueEditor<SingleAcceptableValueEditorOptions<Object>, ValueEditorValidations> editor = new DefaultValueEditor<>(BasicValueEditorType.PRICE,
                    null, fieldName, null, null, null, SingleAcceptableValueEditorOptions.getEmptyOptions(currencies), null);
            // Common validations are read from the field in the same annotation search mode as the
            // editor itself.
            editor = ValidationsResolver.processCommonValueEditorValidations(formObject, fieldName, editor, searchInTypeAnnotation);
            // Unlike the Markdown resolver, the editor options come straight from the annotation,
            // and no description is processed.
            return ValueEditor.fillValueEditorWithOptions(editor, annotation.editorOptions());
        });
    }

}
