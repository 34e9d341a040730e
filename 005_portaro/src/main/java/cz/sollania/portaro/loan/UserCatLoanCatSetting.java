package cz.sollania.portaro.loan;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Nastaveni vypujcek pro dvojici kategorie ctenare a vypujcni kategorie exemplare (poplatky za
 * objednani a rezervaci, vypujcni doba, pocet prodlouzeni).
 */
@Value
public class UserCatLoanCatSetting {

    @Nullable Double orderingFee;

    @Nullable Double reservationFee;

    @Nullable Integer loanDays;

    @Nullable Integer maxRenewalsCount;
}
