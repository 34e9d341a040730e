package cz.sollania.portaro.formannotation.annotations.formfield;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.BeanFactory;

/**
 * Each field named by the bean of {@link RequiredFormFields} for the current department (only
 * {@link RequiredFormFields.Involve} fields when resolveOnlyExplicitlyInvolved) must not be null.
 */
@RequiredArgsConstructor
public class RequiredFormFieldsValidator implements ConstraintValidator<RequiredFormFields, Object> {

    @NonNull private final BeanFactory beanFactory;
    @NonNull private final Provider<Department> currentDepartmentProvider;
    private RequiredFormFields annotation;

    @Override
    public void initialize(RequiredFormFields annotation) {
        this.annotation = annotation;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean isValid(Object formObject, ConstraintValidatorContext context) {
        context.disableDefaultConstraintViolation();
        if (formObject == null) return true;

        // The bean is a function of the form object and the department (FormFieldsNamesContextualFunction) or a departmented provider.
        Object bean = beanFactory.getBean(annotation.bean());
        Department department = currentDepartmentProvider.get();
        List<String> requiredNames = bean instanceof ContextualFunction<?, ?, ?> function
                ? ((ContextualFunction<Object, Department, List<String>>) function).getOn(formObject, department)
                : ((ContextualProvider<Department, List<String>>) bean).getOn(department);
        return ValidationUtils.HAS_VALUE_VALIDATOR
                .validateFields(formObject, Arrays.stream(formObject.getClass().getDeclaredFields())
                        .filter(field -> !annotation.resolveOnlyExplicitlyInvolved() || field.isAnnotationPresent(RequiredFormFields.Involve.class))
                        .map(Field::getName)
                        .filter(requiredNames::contains)
                        .collect(Collectors.toSet()))
                .setFieldFailedValidationToContextWithMessage(context)
                .isValid();
    }
}
