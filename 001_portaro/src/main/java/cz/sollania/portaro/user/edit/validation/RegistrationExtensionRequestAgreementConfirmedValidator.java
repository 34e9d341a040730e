/*
 * Checks that a registration extension request confirms every agreement field configured for the
 * current department, while letting editors and administrators through unchecked. The field names
 * come from a whitelist provider resolved for the request and queried with the current department.
 * Each listed field must hold true, and each one that does not is reported on the constraint
 * context.
 */
package cz.sollania.portaro.user.edit.validation;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.FieldsWhiteListResolverAllValuesProviderFactory;
import cz.sollania.portaro.user.edit.request.RegistrationExtensionRequest;
import cz.sollania.portaro.user.role.admin.AdministratorRole;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RegistrationExtensionRequestAgreementConfirmedValidator implements ConstraintValidator<RegistrationExtensionRequestAgreementConfirmed, RegistrationExtensionRequest> {

    @NonNull
    private final FieldsWhiteListResolverAllValuesProviderFactory<RegistrationExtensionRequest> registrationExtensionRequestPropsProvider;
    @NonNull
    private final Provider<Department> currentDepartmentProvider;

    @Override
    public boolean isValid(RegistrationExtensionRequest registrationExtensionRequest, ConstraintValidatorContext context) {
        // Disabling the default violation leaves only the per-field messages set below.
        context.disableDefaultConstraintViolation();

        // Holding either role on the current department skips the agreement check entirely.
        if (registrationExtensionRequest.currentUser().hasRoleOn(EditorAccount.class, currentDepartmentProvider.get()) ||
                registrationExtensionRequest.currentUser().hasRoleOn(AdministratorRole.class, currentDepartmentProvider.get())) {
            return true;
        }

        List<String> fields = registrationExtensionRequestPropsProvider.resolveProvider(registrationExtensionRequest).getOn(currentDepartmentProvider.get());
        // No configured agreement fields means there is nothing to confirm.
        if (fields.isEmpty()) {
            return true;
        }

        // Set.copyOf collapses duplicate field names from the list and throws if the list holds a
        // null element.
        return ValidationUtils.IS_TRUE_VALIDATOR.validateFields(registrationExtensionRequest, Set.copyOf(fields))
                .setFieldFailedValidationToContextWithMessage(context)
                .isValid();
    }
}
