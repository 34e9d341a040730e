package cz.sollania.portaro.loan.resolving;

import cz.sollania.portaro.finance.Price;

import org.jspecify.annotations.Nullable;

/**
 * Hodnoty, ktere pravidlo vypujcek urcuje; nevyplnena hodnota pravidlem neurcena.
 */
public record LoanRuleGroupedValue(
        @Nullable Boolean lendable,
        @Nullable Integer loanPeriodDays,
        @Nullable Price loanPrice
) {
}
