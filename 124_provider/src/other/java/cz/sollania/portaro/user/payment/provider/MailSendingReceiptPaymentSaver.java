/*
 * Wraps another saver: it saves first, then emails the payer a receipt for a PAID payment. The
 * receipt is rendered from the receipt template for the payment's department in the payer's
 * locale. Mail problems never fail the save: a missing address is logged and skipped, and any
 * exception while building or sending the mail is logged as a warning.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.mail.From;
import cz.sollania.portaro.mail.MailService;
import cz.sollania.portaro.mail.RawBodyMailSendCommand;
import cz.sollania.portaro.mail.To;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentConstants;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.contact.ContactManager;
import cz.sollania.portaro.user.locale.UserLocaleResolver;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class MailSendingReceiptPaymentSaver<E extends Payment> implements Saver<E> {

	@NonNull
	private final Saver<E> delegate;

	@NonNull
	private final ContactManager contactManager;

	@NonNull
	private final TemplateEngine templateEngine;

	@NonNull
	private final UserLocaleResolver userLocaleResolver;

	@NonNull
	private final MailService mailService;

	@Override
	public void save(E payment) {
		// The delegate saves first, so a mail goes out only after a successful save, and the
		// template sees whatever the delegate set on the payment.
		delegate.save(payment);
		// Nothing here records that a receipt was sent, so each save of a PAID payment sends one.
		if (payment.getState() == PaymentState.PAID) {
			sendMail(payment);
		}
	}

	private void sendMail(E payment) {
		final BasicUser payer = payment.getPayer();
		Optional<String> email = contactManager.getEmail(payer);
		// Checked before rendering so that no template work is done without an address; the
		// address itself is not passed on, because the recipient is given as To.user(payer).
		if (email.isEmpty()) {
			log.warn("Payer's ({}) email is not set, email is not sent", payer);
			return;
		}

		try {
			final Locale locale = userLocaleResolver.resolveLocale(payer);
			Map<String, Object> tm = new HashMap<>();
			// The template reaches the payment under the key "payment".
			tm.put("payment", payment);
			String body = templateEngine.build(PaymentConstants.Template.TEMPLATE_PAYMENT_RECEIPT_MAIL, payment.getDepartment(), tm, locale);
			mailService.sendRawBodyMail(new RawBodyMailSendCommand(
					payment.getDepartment(),
					From.system(),
					To.user(payer),
					Texts.ofNative("Potvrzení o zaplacení"),
					body,
					List.of()
			));
		} catch (Exception e) {
			// Swallowed after logging, so a template or mail error never reaches the caller of
			// save.
			log.warn("Error while sending payment receipt email to {}.", payer, e);
		}
	}
}
