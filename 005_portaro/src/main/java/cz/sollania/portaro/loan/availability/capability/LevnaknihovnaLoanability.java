/*
 * Levná knihovna entry of an external loan; the base class defines its equality by class and
 * external record id.
 */
package cz.sollania.portaro.loan.availability.capability;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Výpůjčka e-knihy přes Levná knihovna.
 */
public class LevnaknihovnaLoanability extends ExternalLoanLoanability {

    public LevnaknihovnaLoanability(@NonNull Integer externalLoanRecordId, @Nullable String url) {
        super(externalLoanRecordId, url);
    }

    @Override
    public String getName() {
        return "levnaknihovnaLoanability";
    }
}
