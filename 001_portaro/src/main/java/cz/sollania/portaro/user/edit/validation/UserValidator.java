/*
 * Declares the user validation operations. One validates a whole save request whose argument
 * carries a @Valid constraint. The others check single fields remotely: each takes the department
 * and a request holding the field name, value and static params, and returns a Validity for that
 * field.
 */
package cz.sollania.portaro.user.edit.validation;

import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;

import jakarta.validation.Valid;

public interface UserValidator {

    void validate(@Valid UserSaveRequest<?> userSaveRequest);
    Validity validateUsername(Department department, RemoteValidationRequest<String> validationRequest);
    Validity validateRfid(Department department, RemoteValidationRequest<String> validationRequest);
    Validity validateBarCode(Department department, RemoteValidationRequest<String> validationRequest);
    Validity validateCardNumber(Department department, RemoteValidationRequest<String> validationRequest);
    Validity validateEmail(Department department, RemoteValidationRequest<String> validationRequest);
}
