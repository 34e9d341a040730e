/*
 * Rejects form settings under which saving would be bound to fail. A property that is required but
 * not editable must already have content on the user, because the form offers no way to fill it.
 */
package cz.sollania.portaro.user.edit.form;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.validation.FieldValidatorHoldingFieldValidatorResult;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserEditationPropsSetting;
import cz.sollania.portaro.user.UserRequiredPropsSetting;
import cz.sollania.portaro.user.UserEditableFields;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties(value = {"userRequiredPropsSetting", "userEditationPropsSetting"})))
public class FormSettingsChecker {

    @NonNull
    private final UserRequiredPropsSetting userRequiredPropsSetting;
    @NonNull
    private final UserEditationPropsSetting userEditationPropsSetting;

    public void checkAndThrowIfInvalid(final User user, final UserAuthentication currentAuth, final Department department) throws IllegalFormSettingsException {
        Set<String> requiredProps = this.userRequiredPropsSetting.getRequiredProps(user, currentAuth, department);
        // Required minus editable: for required {A, B} and editable {B}, the remainder is {A}, the
        // only props the user must already have filled. Copying the editable list into a set
        // collapses any duplicates.
        Set<String> props = new HashSet<>(this.userEditationPropsSetting.getFields(user, currentAuth, department));
        Set<String> requiredNonEditableProps = new HashSet<>(requiredProps);
        props.forEach(requiredNonEditableProps::remove);
        // Maybe it would be nice to have user settings better than just user props. Then above could be something like userEditationFieldsSetting. This isn't it so far.
        Set<String> requiredNonEditableFields = UserEditableFields.userPropsToFields(requiredNonEditableProps);
        // Prop names are converted to field names for the content validator. Invalid fields are
        // converted back to prop names for the message, while the exception keeps the raw field
        // names.
        FieldValidatorHoldingFieldValidatorResult result = ValidationUtils.HAS_CONTENT_VALIDATOR.validateFields(user, requiredNonEditableFields);
        if (!result.isValid())
            throw new IllegalFormSettingsException(("User editation form has this non-editable required fields [%s] and user has empty that fields. " +
                    "This will probably cause validation exception.").formatted(String.join(", ", UserEditableFields.userFieldsToProps(result.getInvalidFields()))), result.getInvalidFields());
    }
}
