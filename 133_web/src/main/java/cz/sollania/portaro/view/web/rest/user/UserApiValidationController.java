/*
 * Serves POST endpoints for checking single user form values. Each reads a request with a string
 * value from the body, pairs it with the department resolved for the current request, and returns
 * the user validator's verdict. It holds no state beyond that validator.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.web.GenericApiController;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The path-less request mapping adds no prefix, so each handler carries its full path. The
 * response-body annotation serializes every returned verdict rather than treating it as a view
 * name.
 */
@RequiredArgsConstructor
@RequestMapping
@ResponseBody
public class UserApiValidationController extends GenericApiController {

    /**
     * Lombok's null check makes construction fail with a NullPointerException if no validator is
     * supplied.
     */
    @NonNull
    private final UserValidator userValidator;

    @PostMapping("/api/users/validation/username")
    public Validity isUsernameUnique(@RequestBody RemoteValidationRequest<String> remoteValidationRequest, @CurrentDepartment Department currentDepartment) {
        // The department is passed first and the request second; the handlers below repeat this
        // call shape.
        return userValidator.validateUsername(currentDepartment, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/rfid")
    public Validity isRfidUnique(@RequestBody RemoteValidationRequest<String> remoteValidationRequest, @CurrentDepartment Department currentDepartment) {
        return userValidator.validateRfid(currentDepartment, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/bar-code")
    public Validity isBarCodeUnique(@RequestBody RemoteValidationRequest<String> remoteValidationRequest, @CurrentDepartment Department currentDepartment) {
        return userValidator.validateBarCode(currentDepartment, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/card-number")
    public Validity isCardNumberUnique(@RequestBody RemoteValidationRequest<String> remoteValidationRequest, @CurrentDepartment Department currentDepartment) {
        return userValidator.validateCardNumber(currentDepartment, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/email")
    public Validity isEmailUnique(@RequestBody RemoteValidationRequest<String> remoteValidationRequest, @CurrentDepartment Department currentDepartment) {
        // Same flow as above, routed to the validator's email method.
        return userValidator.validateEmail(currentDepartment, remoteValidationRequest);
    }
}
