/*
 * Exposes POST endpoints that check a single user field while a form is being filled in, each
 * answering with a Validity. The username, RFID, bar code, card number and email endpoints all
 * hand the request and the current department to UserValidator, so their results depend on that
 * department. The telephone-number endpoint takes no department: it first rejects values that are
 * missing or not SMS capable and only then asks PhoneNumberValidator to check the number itself.
 */
package cz.sollania.portaro.view.web.rest.user;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.web.GenericApiController;

import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Tag(name = "user-validation", description = "Endpoints for validation information related to user.")
@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class UserValidationApiController extends GenericApiController {

    @NonNull
    private final UserValidator userValidator;

    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    @PostMapping("/api/users/validation/username")
    public Validity isUsernameUnique(
            @ValidFormObject
            @RequestBody
            RemoteValidationRequest<String> remoteValidationRequest,
            @CurrentDepartment Department ctx) {
        // All five uniqueness checks follow this pattern; the validator receives the whole
        // request, field name included, not just the value.
        return userValidator.validateUsername(ctx, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/rfid")
    public Validity isRfidUnique(
            @ValidFormObject
            @RequestBody
            RemoteValidationRequest<String> remoteValidationRequest,
            @CurrentDepartment Department ctx) {
        return userValidator.validateRfid(ctx, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/bar-code")
    public Validity isBarCodeUnique(
            @ValidFormObject
            @RequestBody
            RemoteValidationRequest<String> remoteValidationRequest,
            @CurrentDepartment Department ctx) {
        return userValidator.validateBarCode(ctx, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/card-number")
    public Validity isCardNumberUnique(
            @ValidFormObject
            @RequestBody
            RemoteValidationRequest<String> remoteValidationRequest,
            @CurrentDepartment Department ctx) {
        return userValidator.validateCardNumber(ctx, remoteValidationRequest);
    }

    @PostMapping("/api/users/validation/email")
    public Validity isEmailUnique(
            @ValidFormObject
            @RequestBody
            RemoteValidationRequest<String> remoteValidationRequest,
            @CurrentDepartment Department ctx) {
        return userValidator.validateEmail(ctx, remoteValidationRequest);
    }

    /**
     * The body value is a PhoneNumberEditationRequest rather than a plain string, so the endpoint
     * can read both the number and its SMS-capable flag.
     */
    @PostMapping("/api/users/validation/telephone-number")
    public Validity isTelephoneNumberValid(
            @ValidFormObject
            @RequestBody
            RemoteValidationRequest<PhoneNumberEditationRequest> remoteValidationRequest) {

        // The null check comes first so that the short-circuit stops a missing value from reaching
        // smsCapable(). A missing value and a number not marked SMS capable get the same answer.
        if (remoteValidationRequest.getValue() == null || !remoteValidationRequest.getValue().smsCapable()) {
            // Builds a "format" Validity with the wrong-format message for the submitted field
            // name, without calling PhoneNumberValidator.
            return new Validity(remoteValidationRequest.getFieldName(), "format", true, Texts.ofMessageCoded("validation.WrongFormat"));
        }

        // Only the number's value string is validated here; the SMS flag has already been checked
        // above.
        return phoneNumberValidator.validate(remoteValidationRequest.getFieldName(), remoteValidationRequest.getValue().value());
    }
}
