/*
 * A condition of a later send date; the instant is shown as a date without time, so the hour of
 * sendDate is not displayed.
 */
package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import java.time.Instant;

import lombok.NonNull;

public record LaterSendDateAcceptCondition(@NonNull Instant sendDate) implements AcceptCondition {

    @Override
    public @NonNull Text text() {
        return Texts.ofMessageCodedWithLocalizedArgs("loan.ill.AcceptCondition.LaterSendDate", Texts.ofDateWithoutTime(sendDate));
    }
}
