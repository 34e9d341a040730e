/*
 * An action response that tells the client to redirect to a payment gateway URL. It carries an
 * info text and an optional terms-and-conditions link. The sum and debts are read from the
 * original pay command.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.conversation.StaticActionResponseWithText;
import cz.sollania.portaro.finance.Amount;
import cz.sollania.portaro.payment.PayCommand;

import java.util.List;
import java.util.Optional;

import lombok.Getter;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public class PaymentGatewayRedirectResponse extends StaticActionResponseWithText {

	private final PayCommand request;
	@Getter
	private final String redirectUrl;
	@Getter
	private final Text infoText;
	@Nullable
	private Link termsAndConditionsLink;

	public PaymentGatewayRedirectResponse(PayCommand request, String redirectUrl, Text infoText) {
		// The response type name is fixed, and the text embeds the redirect URL.
		super("PaymentGatewayRedirectResponse", Texts.ofNative("Redirect to " + redirectUrl), false);
		this.request = request;
		this.redirectUrl = redirectUrl;
		this.infoText = infoText;
	}

	/**
	 * Optional chained setter that changes this response and returns it.
	 */
	public PaymentGatewayRedirectResponse withTermsAndConditionsLink(@NonNull Link termsAndConditionsLink) {
		this.termsAndConditionsLink = termsAndConditionsLink;
		return this;
	}

	/**
	 * Read from the command on each call rather than copied at construction.
	 */
	public double getSumToPay() {
		return request.getSumToPay();
	}

	public List<? extends Amount> getDebts() {
		// The debts are the transactions of the command's item group.
		return request.getItems().getTransactions();
	}

	public Optional<Link> getTermsAndConditionsLink() {
		// Empty unless withTermsAndConditionsLink was called.
		return Optional.ofNullable(termsAndConditionsLink);
	}
}
