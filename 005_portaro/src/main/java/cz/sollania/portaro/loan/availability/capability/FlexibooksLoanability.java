/*
 * Flexibooks entry of an external loan; the base class defines its equality by class and external
 * record id.
 */
package cz.sollania.portaro.loan.availability.capability;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Výpůjčka e-knihy přes Flexibooks.
 */
public class FlexibooksLoanability extends ExternalLoanLoanability {

    public FlexibooksLoanability(@NonNull Integer externalLoanRecordId, @Nullable String url) {
        super(externalLoanRecordId, url);
    }

    @Override
    public String getName() {
        return "flexibooksLoanability";
    }
}
