/*
 * A condition of a higher fee; the price's own localized text becomes the message argument, so the
 * amount is formatted by Price.
 */
package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.finance.Price;

import lombok.NonNull;

public record HigherFeeAcceptCondition(@NonNull Price price) implements AcceptCondition {

    @Override
    public @NonNull Text text() {
        return Texts.ofMessageCodedWithLocalizedArgs("loan.ill.AcceptCondition.HigherFee", price.text());
    }
}
