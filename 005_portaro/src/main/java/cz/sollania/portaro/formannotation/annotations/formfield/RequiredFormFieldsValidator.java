package cz.sollania.portaro.formannotation.annotations.formfield;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FieldsWhiteListResolver;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Each field named by the bean of {@link RequiredFormFields} for the current department (only
 * {@link RequiredFormFields.Involve} fields when resolveOnlyExplicitlyInvolved) must be filled: not
 * null, nor an empty string or collection.
 */
@RequiredArgsConstructor
public class RequiredFormFieldsValidator implements ConstraintValidator<RequiredFormFields, Object> {

    @NonNull private final FieldsWhiteListResolver fieldsWhiteListResolver;
    @NonNull private final Provider<Department> currentDepartmentProvider;
    private RequiredFormFields annotation;

    @Override
    public void initialize(RequiredFormFields annotation) {
        this.annotation = annotation;
    }

    @Override
    public boolean isValid(Object formObject, ConstraintValidatorContext context) {
        context.disableDefaultConstraintViolation();
        if (formObject == null) return true;

        // the named bean is resolved as the fields white list's (FormFieldsNamesContextualFunction or a departmented provider)
        List<String> requiredNames = fieldsWhiteListResolver.resolveByBean(annotation.bean(), formObject, currentDepartmentProvider.get());
        return ValidationUtils.HAS_CONTENT_VALIDATOR
                .validateFields(formObject, Arrays.stream(formObject.getClass().getDeclaredFields())
                        .filter(field -> !annotation.resolveOnlyExplicitlyInvolved() || field.isAnnotationPresent(RequiredFormFields.Involve.class))
                        .map(Field::getName)
                        .filter(requiredNames::contains)
                        .collect(Collectors.toSet()))
                .setFieldFailedValidationToContextWithMessage(context)
                .isValid();
    }
}
