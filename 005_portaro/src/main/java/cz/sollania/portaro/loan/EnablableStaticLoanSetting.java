package cz.sollania.portaro.loan;

import lombok.NonNull;
import lombok.Value;

/**
 * Nastaveni vypujcek oddeleni nactene z ini (LOANS_ENABLED, ORDERING_TYPE, RESERVING_TYPE). Typy
 * objednavani a rezervovani jsou v ini cisla zapsana textem.
 */
@Value
public class EnablableStaticLoanSetting implements LoanSetting {

    @NonNull Boolean enabled;
    @NonNull String orderingTypeValue;
    @NonNull String reservingTypeValue;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public Integer getOrderingType() {
        return Integer.valueOf(orderingTypeValue.strip());
    }

    @Override
    public Integer getReservingType() {
        return Integer.valueOf(reservingTypeValue.strip());
    }
}
