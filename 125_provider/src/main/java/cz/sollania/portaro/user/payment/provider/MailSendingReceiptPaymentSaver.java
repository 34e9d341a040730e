/*
 * Saves a payment through a delegate saver and, when the saved payment is in PAID state, emails
 * the payer a receipt rendered from a template. The mail runs inside a separate requires-new
 * transaction, and any failure there is caught and logged, so a mail problem never makes save
 * throw. Payers without an email address are skipped with a warning.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.NonspecificMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.PaymentSaveCommand;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.contact.Email;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.transaction.support.TransactionTemplate;

@RequiredArgsConstructor
@Slf4j
public class MailSendingReceiptPaymentSaver<PAYMENT extends Payment> implements Saver<PaymentSaveCommand<PAYMENT>, PAYMENT> {

    @NonNull
    private final Saver<PAYMENT, PAYMENT> delegate;
    @NonNull
    private final ContactManager contactManager;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final UserLocaleResolver userLocaleResolver;
    @NonNull
    private final MailService mailService;
    @NonNull
    private final TransactionTemplate withRequiresNewPropagationTransactionTemplate;

    @Override
    @NonNull
    public PAYMENT save(@NonNull PaymentSaveCommand<PAYMENT> command) {
        // The returned saved instance decides whether to mail, but the mail is built from
        // command.payment(), the object passed in.
        PAYMENT saved = delegate.save(command.payment());
        // Only PAID triggers the receipt; every other state returns the saved payment without
        // mailing.
        if (saved.getState() == PaymentState.PAID) {
            try {
                //receipt mail is sent in a separate (requires-new) transaction
                withRequiresNewPropagationTransactionTemplate.executeWithoutResult(status -> sendMail(command.payment(), command.currentAuth()));
            } catch (Exception e) {
                log.error("Error while sending payment receipt email to {}.", saved.getPayer(), e);
            }
        }
        return saved;
    }

    private void sendMail(@NonNull PAYMENT payment, @NonNull UserAuthentication currentAuth) {
        BasicUser payer = payment.getPayer();
        // The contact email is optional; when absent the method returns without rendering or
        // sending anything.
        Optional<String> email = contactManager.getEmail(payer).map(Email::value);
        if (email.isEmpty()) {
            log.warn("Payer's ({}) email is not set, email is not sent", payer);
            return;
        }
        try {
            // Locale is resolved for the payer together with the payment's department and drives
            // the template rendering.
            Locale locale = userLocaleResolver.resolveLocale(payer, payment.getDepartment());
            Map<String, Object> tm = new HashMap<>();
            tm.put("payment", payment);
            // The template model exposes the payment under the key payment.
            String body = templateEngine.build(PaymentConstants.Template.TEMPLATE_PAYMENT_RECEIPT_MAIL, currentAuth, payment.getDepartment(), tm, locale);

            // Sent from the system sender to the payer, with a fixed subject and no attachments.
            mailService.sendRawBodyMail(new NonspecificMailSendCommand(
                    "PAYMENT_RECEIPT",
                    payment.getDepartment(),
                    From.system(),
                    To.user(payer),
                    Texts.ofNative("Potvrzení o zaplacení"),
                    body,
                    List.of(),
                    currentAuth
            ));
        } catch (Exception e) {
            // Rendering or sending errors are logged at warn and swallowed, so the requires-new
            // transaction still completes.
            log.warn("Error while sending payment receipt email to {}.", payer, e);
        }
    }

}
