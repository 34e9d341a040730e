/*
 * Immutable action response telling the client to redirect to a payment gateway, carrying the
 * amount, the debts being paid, the originating command and an optional terms-and-conditions link;
 * it reports itself as unfinished.
 */
package cz.sollania.portaro.user.payment.provider;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.conversation.ActionResponseWithText;
import cz.sollania.portaro.finance.Amount;
import cz.sollania.portaro.payment.PayCommand;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public record PaymentGatewayRedirectResponse(
        @NonNull BigDecimal sumToPay,
        @NonNull List<? extends Amount> debts,
        @NonNull PayCommand request,
        @NonNull String redirectUrl,
        @NonNull Text infoText,
        @NonNull Optional<Link> termsAndConditionsLink
) implements ActionResponseWithText {

    /**
     * Derives the sum and the debts from the command and starts with no terms link.
     */
    public PaymentGatewayRedirectResponse(@NonNull PayCommand request, @NonNull String redirectUrl, @NonNull Text infoText) {
        this(request.sumToPay(), request.items().getTransactions(), request, redirectUrl, infoText, Optional.empty());
    }

    /**
     * Returns a copy with the link set; this record itself is unchanged.
     */
    public PaymentGatewayRedirectResponse withTermsAndConditionsLink(@NonNull Link termsAndConditionsLink) {
        return new PaymentGatewayRedirectResponse(sumToPay, debts, request, redirectUrl, infoText, Optional.of(termsAndConditionsLink));
    }

    @Override
    @NonNull
    public String responseType() {
        return "paymentGatewayRedirectResponse";
    }

    @Override
    public boolean isFinished() {
        return false;
    }

    @Override
    @NonNull
    public Text text() {
        // The text is built from the redirect URL, not from infoText.
        return Texts.ofNative("Redirect to " + redirectUrl);
    }

}
