/*
 * Palmknihy audiobook entry of an external loan; the base class defines its equality by class and
 * external record id.
 */
package cz.sollania.portaro.loan.availability.capability;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Výpůjčka audioknihy přes Palmknihy.
 */
public class PalmknihyAudioLoanability extends ExternalLoanLoanability {

    public PalmknihyAudioLoanability(@NonNull Integer externalLoanRecordId, @Nullable String url) {
        super(externalLoanRecordId, url);
    }

    @Override
    public String getName() {
        return "palmknihyAudioLoanability";
    }
}
