package cz.sollania.portaro.form.validation;

import cz.sollania.portaro.commons.util.AnnotationUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.DepartmentedObjectModifier;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

@RequiredArgsConstructor
public class AfterRequiredValidationViolationFormObjectModifier implements DepartmentedObjectModifier {

    @NonNull
    private final BeanFactory beanFactory;

    @Override
    public Object modify(Object formObject, Department department) {
        Optional<AfterRequiredValidationViolation> annotation = AnnotationUtil.findClassLevelAnnotation(formObject, AfterRequiredValidationViolation.class);
        // Classes without the annotation are returned unchanged.
        if (annotation.isEmpty()) {
            return formObject;
        }

        // The bean is looked up by name on every call, so a missing or wrongly typed bean fails
        // here at runtime.
        TypedDepartmentedObjectModifier objectModifier = beanFactory.getBean(annotation.get().bean(), TypedDepartmentedObjectModifier.class);
        return objectModifier.modify(formObject, department);
    }

}
