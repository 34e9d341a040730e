/*
 * Palmknihy PDF entry of an external loan; the base class defines its equality by class and
 * external record id.
 */
package cz.sollania.portaro.loan.availability.capability;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Výpůjčka PDF přes Palmknihy.
 */
public class PalmknihyPdfLoanability extends ExternalLoanLoanability {

    public PalmknihyPdfLoanability(@NonNull Integer externalLoanRecordId, @Nullable String url) {
        super(externalLoanRecordId, url);
    }

    @Override
    public String getName() {
        return "palmknihyPdfLoanability";
    }
}
