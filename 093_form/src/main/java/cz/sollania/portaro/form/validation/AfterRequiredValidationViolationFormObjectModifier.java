/*
 * Applies the object modifier named by an AfterRequiredValidationViolation annotation on the form
 * object's class, passing the department, and returns the modifier's result. Forms without the
 * annotation come back unchanged. Which modify signature is called depends on the runtime type of
 * the bean found.
 */
package cz.sollania.portaro.form.validation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.DepartmentedObjectModifier;

import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
public class AfterRequiredValidationViolationFormObjectModifier implements DepartmentedObjectModifier {

    @NonNull
    private final BeanFactory beanFactory;

    @NonNull
    private final Supplier<UserAuthentication> currentAuthSupplier;

    @Override
    public Object modify(Object formObject, Department department) {
        Optional<AfterRequiredValidationViolation> annotation = AnnotationUtil.findClassLevelAnnotation(formObject, AfterRequiredValidationViolation.class);
        // No annotation means nothing to do, so the same instance is returned as passed in.
        if (annotation.isEmpty()) {
            return formObject;
        }

        // The bean is looked up by name on every call, so a missing or wrongly typed bean fails
        // here at runtime. A modifier that needs the sign-in gets the current one.
        Object objectModifier = beanFactory.getBean(annotation.get().bean());
        // The authenticated variant is tested first, so a bean implementing both interfaces
        // receives the current authentication; the supplier is only read on this branch.
        if (objectModifier instanceof TypedAuthenticatedContextualObjectModifier authenticatedModifier) {
            return authenticatedModifier.modify(formObject, department, currentAuthSupplier.get());
        }
        return ((TypedDepartmentedObjectModifier) objectModifier).modify(formObject, department);
    }

}
