/*
 * Accept condition whose text is the coded shorter-loan-period message, with the number of loan
 * days as its one argument.
 */
package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;


import lombok.NonNull;

public record ShorterLoanPeriodAcceptCondition(@NonNull Integer loanPeriodDays) implements AcceptCondition {

    @Override
    public @NonNull Text text() {
        return Texts.ofArgumentedMessageCoded("loan.ill.AcceptCondition.ShorterLoanPeriod", loanPeriodDays);
    }
}
