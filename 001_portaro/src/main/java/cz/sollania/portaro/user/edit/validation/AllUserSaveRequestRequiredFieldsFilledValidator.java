/*
 * Checks that a user being saved has content in every field the setting requires for that user,
 * the acting auth and the current department. Inactive users who are not being activated skip the
 * check. The required props are mapped to request field names, and each field is tested by the
 * has-content validator. Each empty field is reported to the constraint context with its own
 * message.
 */
package cz.sollania.portaro.user.edit.validation;

import cz.sollania.portaro.commons.validation.FieldValidatorHoldingFieldValidatorResult;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.UserEditableFields;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class AllUserSaveRequestRequiredFieldsFilledValidator implements ConstraintValidator<AllUserSaveRequestRequiredFieldsFilled, UserSaveRequest<?>> {

    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;

    @Override
    public boolean isValid(UserSaveRequest<?> request, ConstraintValidatorContext context) {
        // With the default violation off, only the per-field violations added below reach the
        // caller, so errors point at the concrete empty fields rather than the whole request.
        context.disableDefaultConstraintViolation();
        if (request == null) return true; // to make it safe; isValid(UserSaveRequest) should never be called with null
        // Required fields matter only for a user who is active or is becoming active, so an
        // inactive user saved without activation passes.
        if (!request.user().isActive() && !request.activation()) return true;
        User user = request.user();
        Set<String> requiredProps = userRequiredPropsSetting.getRequiredProps(user, request.currentAuth(), request.currentDepartment());
        // The setting speaks in user props, while the validator works on request field names, so
        // the set is translated before checking.
        Set<String> requiredFields = UserEditableFields.userPropsToFields(requiredProps);
        FieldValidatorHoldingFieldValidatorResult result = ValidationUtils.HAS_CONTENT_VALIDATOR.validateFields(user, requiredFields)
                .setFieldFailedValidationToContextWithMessage(context);
        if (!result.isValid()) log.info("User has not all required fields filled. User: {}, Required fields: {}, empty fields: {}, current auth: {}", user, requiredFields, result.getInvalidFields(), request.currentAuth());
        return result.isValid();
    }
}
