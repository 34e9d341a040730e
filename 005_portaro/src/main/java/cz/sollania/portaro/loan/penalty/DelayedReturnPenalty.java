package cz.sollania.portaro.loan.penalty;

import java.math.BigDecimal;

import lombok.NonNull;

/**
 * Zpozdne (sankcni poplatek), ktere by ctenar zaplatil, kdyby nyni vratil vsechny vypujcky po
 * vypujcni dobe.
 *
 * @param amount castka zpozdneho
 * @param delayedLoansCount pocet vypujcek po vypujcni dobe
 */
public record DelayedReturnPenalty(@NonNull BigDecimal amount, int delayedLoansCount) {
}
