package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

/**
 * Podmínka, se kterou dodavatel přijímá požadavek MVS; žadatel ji musí přijmout.
 */
public sealed interface AcceptCondition permits HigherFeeAcceptCondition, AnotherEditionAcceptCondition, LaterSendDateAcceptCondition, InPlaceOnlyAcceptCondition, ShorterLoanPeriodAcceptCondition {

    @NonNull
    Text text();
}
