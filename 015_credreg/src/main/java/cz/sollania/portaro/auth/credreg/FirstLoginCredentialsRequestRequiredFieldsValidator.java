/*
 * Checks a first-login credentials request by requiring content only in fields that are both
 * annotated PotentiallyRequired on the request class and listed as identifier props in the current
 * department's credentials registration settings. The settings are looked up per request for the
 * current department, the annotated field names are gathered by reflection, the two sets are
 * intersected, and the shared has-content validator reports each empty field to the constraint
 * context.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.annotation.PotentiallyRequired;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FirstLoginCredentialsRequestRequiredFieldsValidator implements ConstraintValidator<FirstLoginCredentialsRequestRequiredFieldsValidation, FirstLoginCredentialsRequest> {

    @NonNull
    private final ContextualProvider<Department, CredentialsRegistrationSettings> credentialsRegistrationSettingsDepartmentedProvider;

    @NonNull
    private final Provider<Department> currentDepartmentProvider;


    @Override
    public boolean isValid(FirstLoginCredentialsRequest request, ConstraintValidatorContext context) {

        // Turning off the default violation leaves only the per-field violations added by the
        // content check at the end.
        context.disableDefaultConstraintViolation();

        // A null request counts as valid, and the settings are never looked up.
        if (request == null) return true;

        CredentialsRegistrationSettings credentialsRegistrationSettings = credentialsRegistrationSettingsDepartmentedProvider.getOn(currentDepartmentProvider.get());

        List<String> requiredProps = credentialsRegistrationSettings.getIdentifierProps();

        // getDeclaredFields sees only fields declared on FirstLoginCredentialsRequest itself, not
        // inherited ones.
        Set<String> requiredFields = Arrays.stream(FirstLoginCredentialsRequest.class.getDeclaredFields())
                .filter((field) -> field.isAnnotationPresent(PotentiallyRequired.class))
                .map(Field::getName)
                .collect(Collectors.toSet());

        // Example: annotated fields {email, username} and identifier props [email, phone] leave
        // {email}; props that name no annotated field are dropped.
        requiredFields.retainAll(requiredProps);

        return ValidationUtils.HAS_CONTENT_VALIDATOR.validateFields(request, requiredFields)
                .setFieldFailedValidationToContextWithMessage(context)
                .isValid();
    }
}
