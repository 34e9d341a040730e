package cz.sollania.portaro.view.web.rest.mail;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.FinishedActionResponse;
import cz.sollania.portaro.department.CurrentDepartment;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.ValidFormObject;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.NonspecificMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.markdown.htmlconvert.MarkdownToHtmlConverter;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.GenericApiController;

import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * REST endpoints for sending one-off mails, either to typed addresses or to chosen users.
 */
@RequestMapping
@ResponseBody
@RequiredArgsConstructor
public class MailApiController extends GenericApiController {

    public static final String MAIL_PATH = "/api/mail";
    public static final String EXACT_USER_MAIL_PATH = "/api/mail/exact-user";

    @NonNull private final MailService mailService;
    @NonNull private final MarkdownToHtmlConverter markdownToHtmlConverter;


    @PostMapping(path = MAIL_PATH)
    public ActionResponse sendMail(@RequestBody @ValidFormObject RawBodyMailSendRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth, Locale locale) {
        securityManager.throwIfCannot(SecurityActions.SEND_EMAIL_TO_USER, currentAuth, ctx);
        NonspecificMailSendCommand command = mapRequestRawBodyMailSendCommand(request, ctx, currentAuth, locale);

        // The call is synchronous, so the success text is returned only if sending does not throw.
        mailService.sendRawBodyMail(command);

        return new FinishedActionResponse(Texts.ofMessageCoded("mail.MailWasSuccessfullySent"));
    }

    @PostMapping(path = EXACT_USER_MAIL_PATH)
    public ActionResponse sendExactUserMail(@RequestBody @ValidFormObject ExactUserRawBodyMailSendRequest request, @CurrentDepartment Department ctx, UserAuthentication currentAuth, Locale locale) {
        securityManager.throwIfCannot(SecurityActions.SEND_EMAIL_TO_USER, currentAuth, ctx);
        NonspecificMailSendCommand command = mapRequestRawBodyMailSendCommand(request, ctx, currentAuth, locale);

        mailService.sendRawBodyMail(command);

        return new FinishedActionResponse(Texts.ofMessageCoded("mail.MailWasSuccessfullySent"));
    }

    /**
     * Address form: the sender is the system and each address gets the request locale forced on
     * it, since bare addresses carry no user locale.
     */
    private NonspecificMailSendCommand mapRequestRawBodyMailSendCommand(RawBodyMailSendRequest request, Department ctx, UserAuthentication currentAuth, Locale locale) {
        // The body is nullable in the request, so the converter may get null.
        String htmlBody = markdownToHtmlConverter.convert(request.body());

        NonspecificMailSendCommand command = new NonspecificMailSendCommand(
                "COMMON",
                ctx,
                From.system(),
                To.emailsWithForcedLocale(request.recipients(), locale),
                Texts.ofNative(request.subject()),
                htmlBody,
                request.attachments(),
                currentAuth
        );

        return command;
    }

    /**
     * User form: the sender is the active user, and recipients are given as users rather than
     * addresses.
     */
    private NonspecificMailSendCommand mapRequestRawBodyMailSendCommand(ExactUserRawBodyMailSendRequest request, Department ctx, UserAuthentication currentAuth, Locale locale) {
        String htmlBody = markdownToHtmlConverter.convert(request.body());

        NonspecificMailSendCommand command = new NonspecificMailSendCommand(
                "COMMON",
                ctx,
                From.internal(currentAuth.getActiveUser()),
                To.users(request.recipients()),
                Texts.ofNative(request.subject()),
                htmlBody,
                request.attachments(),
                currentAuth
        );

        return command;
    }

}
