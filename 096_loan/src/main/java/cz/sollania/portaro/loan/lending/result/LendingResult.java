package cz.sollania.portaro.loan.lending.result;

/**
 * Vysledek pujceni.
 */
public sealed interface LendingResult permits InternalLendingResult, ExternalLendingResult {
}
