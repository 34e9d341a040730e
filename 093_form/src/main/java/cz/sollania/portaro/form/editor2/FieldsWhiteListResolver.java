package cz.sollania.portaro.form.editor2;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanNotOfRequiredTypeException;

/**
 * Resolves which fields of a form object are allowed, using the provider bean
 * named in the object's {@link FieldsWhiteList} annotation.
 * Without the annotation the resulting set is empty.
 */
@RequiredArgsConstructor
public class FieldsWhiteListResolver {

    @NonNull private final BeanFactory applicationContext;


    /**
     * Without the class-level annotation, the result is an empty set, not all fields. The set is
     * always a fresh mutable HashSet.
     */
    public Set<String> resolve(Object formObject, Department department) {
        Set<String> allowedFields = getFilterBeanName(formObject)
                .map(filterBeanName -> resolveDepartmentedProvider(filterBeanName, formObject))
                .map(departmentedProvider -> departmentedProvider.getOn(department))
                .map(HashSet::new)
                .orElseGet(HashSet::new);
        // With resolveOnlyExplicitlyInvolved, the bean decides only about fields marked Involve;
        // every other declared field stays allowed.
        boolean onlyInvolved = AnnotationUtil.findClassLevelAnnotation(formObject, FieldsWhiteList.class)
                .map(FieldsWhiteList::resolveOnlyExplicitlyInvolved)
                .orElse(false);
        if (onlyInvolved) {
            Arrays.stream(formObject.getClass().getDeclaredFields())
                    .filter(field -> !field.isAnnotationPresent(FieldsWhiteList.Involve.class))
                    .map(Field::getName)
                    .forEach(allowedFields::add);
        }
        return allowedFields;
    }


    /**
     * The field names that the named bean (a provider, a function of the form object, or a provider factory) gives
     * for the form object on the department.
     */
    public List<String> resolveByBean(String beanName, Object formObject, Department department) {
        return resolveDepartmentedProvider(beanName, formObject).getOn(department);
    }


    private Optional<String> getFilterBeanName(Object formObject) {
        return AnnotationUtil.findClassLevelAnnotation(formObject, FieldsWhiteList.class)
                .map(FieldsWhiteList::bean);
    }


    @SuppressWarnings("unchecked")
    private ContextualProvider<Department, List<String>> resolveDepartmentedProvider(String beanName, Object formObject) {
        // The named bean is either used directly as a department-contextual provider or, as a
        // factory, asked to build one for this form object.
        Object bean = applicationContext.getBean(beanName);
        if(bean instanceof ContextualProvider) {
            // Unchecked: the provider's type arguments are not verified, so a bean of another
            // ContextualProvider shape fails only when its result is used.
            return (ContextualProvider<Department, List<String>>)bean;
        }
        if(bean instanceof ContextualFunction) {
            // A function of the form object and the department, fixed here to this form object.
            return ((ContextualFunction<Object, Department, List<String>>)bean).toProvider(formObject);
        }
        if(bean instanceof FieldsWhiteListResolverAllValuesProviderFactory) {
            return ((FieldsWhiteListResolverAllValuesProviderFactory<Object>)bean).resolveProvider(formObject);
        }
        // Any other bean type is rejected at lookup time.
        throw new BeanNotOfRequiredTypeException(beanName, AllValuesProvider.class, applicationContext.getType(beanName));
    }
}
