/*
 * Builds a single-choice value editor for a form field from its SingleAcceptableEditor annotation,
 * and returns empty when the field lacks that annotation. The annotation's valuesSourceBean names
 * a bean in the BeanFactory. getAcceptableValuesFromBeanName adapts that bean to an
 * AllValuesProvider, which goes into the editor options. The other annotation attributes set null
 * selection, visibility with a single value and the inline-mode threshold. The editor then passes
 * through common validation, editor-option and description processing. The two public entry points
 * differ only in whether type-use annotations are searched.
 */
package cz.sollania.portaro.form.editor2.singleacceptable;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.StaticAllValuesProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.AnnotationsAwareValueEditorResolver;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.form.editor2.ValueEditorDescriptionResolver;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.validation.ValidationsResolver;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
public class SingleAcceptableValueEditorResolver implements AnnotationsAwareValueEditorResolver {

    /**
     * Used for two lookups: the values-source bean named by the annotation, and the
     * AuthenticationHolder bean for sources that need the current sign-in.
     */
    @NonNull
    private final BeanFactory applicationContext;

    /**
     * Passes false as the search flag, so this path and every annotation, validation and
     * description lookup below skip type-use annotations.
     */
    @Override
    public Optional<SingleAcceptableValueEditor<?>> resolve(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, currentDepartment, false);
    }

    /**
     * Same path as resolve, but the flag true makes every lookup below include type-use
     * annotations.
     */
    @Override
    public Optional<SingleAcceptableValueEditor<?>> resolveByTypeAnnotation(Object formObject, String fieldName, Department currentDepartment) {
        return resolveEditor(formObject, fieldName, currentDepartment, true);
    }

    private Optional<SingleAcceptableValueEditor<?>> resolveEditor(Object formObject, String fieldName, Department currentDepartment, boolean searchInTypeAnnotation) {
        // The find on the next line is expected to agree with this check, because the get calls
        // below assume a present annotation and would throw NoSuchElementException on an empty
        // one.
        if (AnnotationUtil.hasAnnotationIncludingTypeAnnotations(formObject, fieldName, SingleAcceptableEditor.class, searchInTypeAnnotation)) {
            Optional<SingleAcceptableEditor> annotation = AnnotationUtil.findAnnotationIncludingTypeAnnotations(formObject, fieldName, SingleAcceptableEditor.class, searchInTypeAnnotation);
            // The values source is resolved here, once per editor build. allowSelectNull true
            // becomes Boolean.TRUE, while false becomes null, which leaves the option unset rather
            // than set to an explicit false.
            SingleAcceptableValueEditorOptions<Object> singleAcceptableValueEditorOptions = SingleAcceptableValueEditorOptions.getEmptyOptions(
                    getAcceptableValuesFromBeanName(annotation.get().valuesSourceBean(), formObject, currentDepartment)
            ).withAllowSelectNull(annotation.map(SingleAcceptableEditor::allowSelectNull).get() ? Boolean.TRUE : null);
            Optional<Boolean> visibleIfSingleValue = annotation.map(SingleAcceptableEditor::visibleIfSingleValue);
            Optional<Integer> switchToInlineModeThreshold = annotation.map(SingleAcceptableEditor::switchToInlineModeThreshold);
            Optional<EditorOptions> editorOptions = annotation.map(SingleAcceptableEditor::editorOptions);
            // An annotation value of 13 is mapped to null, so the threshold stays unset. Any other
            // value, such as 5, is copied as it is.
            singleAcceptableValueEditorOptions = singleAcceptableValueEditorOptions.withSwitchToInlineModeThreshold(
                    switchToInlineModeThreshold.get() == 13 ?
                            null : switchToInlineModeThreshold.get()
            );

            // The values provider built above reaches the editor only through the options set
            // here.
            SingleAcceptableValueEditor<Object> acceptableValueEditor = SingleAcceptableValueEditor.getEmptyEditor(List.of())
                    .withEditorName(fieldName)
                    .withOptions(singleAcceptableValueEditorOptions)
                    .withVisibleIfSingleValue(visibleIfSingleValue.get());
            // Each step returns a new editor, and reassigning the variable lets the next step
            // build on it: common validations first, then the annotation's EditorOptions, then the
            // description.
            acceptableValueEditor = ValidationsResolver.processCommonValueEditorValidations(formObject, fieldName, acceptableValueEditor, searchInTypeAnnotation);
            acceptableValueEditor = ValueEditor.fillValueEditorWithOptions(acceptableValueEditor, editorOptions);
            acceptableValueEditor = ValueEditorDescriptionResolver.processDescription(acceptableValueEditor, formObject, fieldName, searchInTypeAnnotation);
            return Optional.of(acceptableValueEditor);
        } else
            return Optional.empty();
    }

    /**
     * The casts are unchecked because a bean's generic arguments are erased at run time, so the
     * code assumes the value types match the field.
     */
    @SuppressWarnings("unchecked")
    private AllValuesProvider<Object> getAcceptableValuesFromBeanName(String valuesSourceBeanName, Object formObject, Department currentDepartment) {
        // A name with no matching bean makes the BeanFactory throw before any type is checked.
        var valuesSourceBean = applicationContext.getBean(valuesSourceBeanName);
        // Case order matters if a bean implements more than one of these types:
        // AcceptableValuesResolver wins, then AuthenticatedAcceptableValuesResolver, AllValuesProvider,
        // ContextualProvider, then AuthenticatedContextualProvider (these two called with the current sign-in).
        return switch (valuesSourceBean) {
            // The resolver is called now, and the list it returns is wrapped in a static provider.
            case AcceptableValuesResolver<?, ?> resolver -> StaticAllValuesProvider.of(((AcceptableValuesResolver<Object, Object>) resolver).resolveAcceptableValues(formObject, currentDepartment));
            // The current authentication is read from the AuthenticationHolder bean at this
            // moment, on each editor build.
            case AuthenticatedAcceptableValuesResolver<?, ?> resolver -> StaticAllValuesProvider.of(((AuthenticatedAcceptableValuesResolver<Object, Object>) resolver)
                    .resolveAcceptableValues(formObject, currentDepartment, applicationContext.getBean(AuthenticationHolder.class).getCurrentAuth()));
            // An AllValuesProvider bean is returned as it is and is not called here.
            case AllValuesProvider<?> provider -> (AllValuesProvider<Object>) provider;
            // Called with the current department only. The cast assumes the bean maps a Department
            // to a list.
            case ContextualProvider<?,?> contextualProvider -> StaticAllValuesProvider.of(((ContextualProvider<Department, @NonNull List<Object>>) contextualProvider).getOn(currentDepartment));
            case AuthenticatedContextualProvider<?,?> provider -> StaticAllValuesProvider.of(((AuthenticatedContextualProvider<Department, @NonNull List<Object>>) provider)
                    .getOn(applicationContext.getBean(AuthenticationHolder.class).getCurrentAuth(), currentDepartment));
            // Any other bean type fails the whole resolve with an IllegalArgumentException that
            // names the form class, the bean name and the bean's actual class.
            default -> throw new IllegalArgumentException(
                    "Cannot resolve acceptable values bean for form object %s. Bean named '%s' is expected to be of type %s, %s ContextualProvider<Department, @NonNull List<?>> or AuthenticatedContextualProvider but was actually of type '%s'"
                            .formatted(formObject.getClass().getSimpleName(), valuesSourceBeanName, AcceptableValuesResolver.class.getSimpleName(), AllValuesProvider.class.getSimpleName(), valuesSourceBean.getClass().getSimpleName())
            );
        };
    }

}
