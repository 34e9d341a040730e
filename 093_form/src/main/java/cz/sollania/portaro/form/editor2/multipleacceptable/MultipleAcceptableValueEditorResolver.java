/*
 * Builds a MultipleAcceptableValueEditor for a form field carrying the MultipleAcceptableEditor
 * annotation. Both public entry points delegate to resolveEditor and differ only in whether
 * type-use annotations are searched. resolveEditor reads the annotation and fetches acceptable
 * values from the named Spring bean. It turns annotation defaults into null options and builds the
 * editor from an empty one. The editor then goes through the shared validation, editor-option and
 * description processors in that order. The bean lookup dispatches on which of five supported
 * types the bean is, and throws for anything else.
 */
package cz.sollania.portaro.form.editor2.multipleacceptable;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.validation.ValidationsResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.beans.factory.BeanFactory;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties("applicationContext"))
public class MultipleAcceptableValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    /**
     * Used both to look up the values bean by name and to fetch the AuthenticationHolder for
     * authenticated sources.
     */
    @NonNull
    private final BeanFactory applicationContext;

    @Override
    public Optional<MultipleAcceptableValueEditor<?>> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, currentDepartment, false);
    }

    @Override
    public Optional<MultipleAcceptableValueEditor<?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, currentDepartment, true);
    }

    private Optional<MultipleAcceptableValueEditor<?>> resolveEditor(Object formObject, String fieldName, Department currentDepartment, boolean searchInTypeAnnotation) {
        // Without the annotation no editor is produced and the values bean is never touched.
        if (!AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, MultipleAcceptableEditor.class, searchInTypeAnnotation))
            return Optional.empty();
        else {
            // orElseThrow cannot fail here because the check above used the same arguments.
            MultipleAcceptableEditor annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, MultipleAcceptableEditor.class, searchInTypeAnnotation).orElseThrow();
            // Values are resolved eagerly on every call; except for AllValuesProvider beans, the
            // result is a snapshot taken at this moment for the current department.
            MultipleValueEditorOptions<Object> acceptableValueEditorOptions =
                    MultipleValueEditorOptions.getEmptyOptions(
                            getAcceptableValuesFromBeanName(annotation.valuesSourceBean(), formObject, currentDepartment));

            // The threshold is stored as null when it equals
            // DEFAULT_SWITCH_TO_INLINE_MODE_THRESHOLD: 13 becomes null, 20 stays 20. An explicit
            // 13 is therefore indistinguishable from the default.
            int showFirstCount = annotation.showFirstCount();
            boolean visibleIfSingleValue = annotation.visibleIfSingleValue();
            int switchToInlineModeThreshold = annotation.switchToInlineModeThreshold();
            boolean emptyAsNull = annotation.emptyAsNull();
            EditorOptions editorOptions = annotation.editorOptions();

            //noinspection unchecked
            acceptableValueEditorOptions = acceptableValueEditorOptions
                    .withShowFirstCount(NumberUtil.nullIfZero(showFirstCount))
                    .withSwitchToInlineModeThreshold(switchToInlineModeThreshold == MultipleAcceptableValueEditor.DEFAULT_SWITCH_TO_INLINE_MODE_THRESHOLD ? null : switchToInlineModeThreshold)
                    .withEmptyAsNull(emptyAsNull);

            // The empty List.of() values are placeholders, replaced at once by the
            // annotation-derived options. getEmptyEditor sets visibleIfSingleValue to true, which
            // is then overwritten by the annotation value, whose default false hides the editor
            // when there is one value or none.
            MultipleAcceptableValueEditor<Object> acceptableValueEditor =
                    MultipleAcceptableValueEditor
                            .getEmptyEditor(List.of())
                            .withEditorName(fieldName)
                            .withOptions(acceptableValueEditorOptions)
                            .withVisibleIfSingleValue(visibleIfSingleValue);

            // Each processor returns a new immutable editor, so every result must be reassigned or
            // its change is lost.
            acceptableValueEditor = ValidationsResolver.processCommonValueEditorValidations(formObject, fieldName, acceptableValueEditor, searchInTypeAnnotation);
            acceptableValueEditor = ValueEditor.fillValueEditorWithOptions(acceptableValueEditor, editorOptions);
            acceptableValueEditor = ValueEditorDescriptionResolver.processDescription(acceptableValueEditor, formObject, fieldName, searchInTypeAnnotation);

            return Optional.of(acceptableValueEditor);
        }
    }

    /**
     * BeanFactory.getBean throws if no bean has this name. The instanceof checks run in order, so
     * a bean of several supported types is handled by the first match; for example an
     * AcceptableValuesResolver wins over AllValuesProvider.
     */
    private AllValuesProvider<Object> getAcceptableValuesFromBeanName(String valuesSourceBeanName, Object formObject, Department currentDepartment) {
        Object valuesSourceBean = this.applicationContext.getBean(valuesSourceBeanName);

        // Only the AllValuesProvider branch returns the bean itself; every other branch resolves
        // values now and wraps them in a StaticAllValuesProvider.
        if (valuesSourceBean instanceof AcceptableValuesResolver<?,?> resolver) {
            //noinspection unchecked
            return StaticAllValuesProvider.of(((AcceptableValuesResolver<Object, Object>)resolver).resolveAcceptableValues(formObject, currentDepartment));

        } else if (valuesSourceBean instanceof AuthenticatedAcceptableValuesResolver<?,?> resolver) {
            //noinspection unchecked
            return StaticAllValuesProvider.of(((AuthenticatedAcceptableValuesResolver<Object, Object>) resolver).resolveAcceptableValues(formObject, currentDepartment, applicationContext.getBean(AuthenticationHolder.class).getCurrentAuth()));

        } else if (valuesSourceBean instanceof AllValuesProvider<?>) {
            //noinspection unchecked
            return (AllValuesProvider<Object>) valuesSourceBean;

        } else if (valuesSourceBean instanceof ContextualProvider<?,?>) {
            //noinspection unchecked
            ContextualProvider<Department, @NonNull List<Object>> provider = (ContextualProvider<Department, @NonNull List<Object>>) valuesSourceBean;
            // The cast is unchecked, so the list's element type and the Department parameter are
            // not verified at runtime.
            return StaticAllValuesProvider.of(provider.getOn(currentDepartment));

        } else if (valuesSourceBean instanceof AuthenticatedContextualProvider<?,?>) {
            //noinspection unchecked
            AuthenticatedContextualProvider<Department, @NonNull List<Object>> provider = (AuthenticatedContextualProvider<Department, @NonNull List<Object>>) valuesSourceBean;
            // The current authentication is read from the AuthenticationHolder bean at each call,
            // not cached.
            return StaticAllValuesProvider.of(provider.getOn(applicationContext.getBean(AuthenticationHolder.class).getCurrentAuth(), currentDepartment));

        } else {
            // Reached for any bean implementing none of the five supported types.
            throw new IllegalArgumentException(("Cannot resolve acceptable values bean for form object %s. " +
                                               "Bean named '%s' is expected to be of type %s, %s, ContextualProvider<Department, @NonNull List<?>> or AuthenticatedContextualProvider " +
                                               "but was actually of type '%s'").formatted(
                                               formObject.getClass().getSimpleName(),
                                               valuesSourceBeanName,
                                               AcceptableValuesResolver.class.getSimpleName(),
                                               AllValuesProvider.class.getSimpleName(),
                                               valuesSourceBean.getClass().getSimpleName()));
        }
    }

}
