/*
 * Exposes REST endpoints under /api/sms for a form backed by SmsSendRequest. The send endpoint
 * checks the caller's permission, then sends the same body to each recipient as the active user.
 * The validation endpoint is the remote validator that the form calls for each recipient. It
 * reports a user as invalid when the contact manager finds no SMS-capable phone for them.
 */
package cz.sollania.portaro.view.web.rest.sms;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.messages.MessageSeverity;
import cz.sollania.portaro.messages.MessageTopic;
import cz.sollania.portaro.sms.SmsSender;
import cz.sollania.portaro.sms.SmsSenderCommand;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/sms")
@ResponseBody
@RequiredArgsConstructor
public class SmsApiController extends GenericApiController {

    @NonNull private final SmsSender smsSender;
    @NonNull private final ContactManager contactManager;

    @PostMapping
    public ActionResponse sendSms(@RequestBody @ValidFormObject SmsSendRequest smsSendRequest, @CurrentDepartment Department currentDepartment, UserAuthentication currentAuth) {
        // The permission check runs before the loop, so if it throws, no recipient is sent
        // anything.
        securityManager.throwIfCannot(SecurityActions.SEND_SMS_TO_USER, currentAuth, currentDepartment);
        // Builds one command per recipient, in list order. If a send throws, the exception
        // propagates and later recipients in the list are not reached.
        smsSendRequest.getRecipients().forEach(user -> smsSender.send(
                new SmsSenderCommand(MessageTopic.COMMON, MessageSeverity.INFO, currentAuth.getActiveUser(), user, currentDepartment, currentAuth, smsSendRequest.getBody())
        ));
        // The success message is returned only after every send in the loop has returned normally.
        return new FinishedActionResponse(Texts.ofMessageCoded("sms.SmsWasSuccessfullySent"));
    }

    @PostMapping("sms-capable-user-validator")
    public Validity validateIfUserHasSmsNumber(@RequestBody RemoteValidationRequest<User> validationRequest) {
        // A missing value counts as valid here, leaving emptiness to the form's own @NotNull and
        // @NotEmpty constraints.
        if (validationRequest.getValue() == null) {
            return Validity.ofEmptyAsValid(validationRequest.getFieldName());
        }
        Optional<String> smsNumber = contactManager.getSmsPhone((BasicUser) validationRequest.getValue());
        if (smsNumber.isEmpty()) {
            // The result is keyed to the same field name with code "empty", so the message appears
            // next to the offending recipient.
            return new Validity(validationRequest.getFieldName(), "empty", false, Texts.ofMessageCoded("sms.UserHasNotSmsCapablePhoneNumber"));
        }
        return Validity.ofEmptyAsValid(validationRequest.getFieldName());
    }

}
