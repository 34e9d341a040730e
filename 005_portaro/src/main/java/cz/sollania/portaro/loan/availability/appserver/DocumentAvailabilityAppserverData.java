/*
 * Holds the parsed over_reze reply for a whole document: absence and presence capability data,
 * slots, an error, and one loan entry per external e-book provider. Every component may be null.
 * The error factory leaves everything but the error empty, so readers should check the error
 * before using the rest.
 */
package cz.sollania.portaro.loan.availability.appserver;

import cz.sollania.portaro.appserver.AppserverError;
import cz.sollania.portaro.loan.availability.capability.FlexibooksLoanability;
import cz.sollania.portaro.loan.availability.capability.LevnaknihovnaLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyAudioLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyLoanability;
import cz.sollania.portaro.loan.availability.capability.PalmknihyPdfLoanability;

import org.jspecify.annotations.Nullable;

/**
 * Odpověď appserveru {@code over_reze} pro dokument: absenční ({@code ABS}) a prezenční ({@code PREZ})
 * schopnosti, sloty a výpůjčky externích zdrojů. Chybová odpověď má jen {@code error}.
 */
public record DocumentAvailabilityAppserverData(
        @Nullable DocumentAvailabilityCapabilitiesAppserverData abs,
        @Nullable DocumentAvailabilityCapabilitiesAppserverData prez,
        @Nullable SlotsContainerAppserverData slots,
        @Nullable AppserverError error,
        @Nullable PalmknihyLoanability palmknihyLoanability,
        @Nullable PalmknihyAudioLoanability palmknihyAudioLoanability,
        @Nullable PalmknihyPdfLoanability palmknihyPdfLoanability,
        @Nullable FlexibooksLoanability flexibooksLoanability,
        @Nullable LevnaknihovnaLoanability levnaknihovnaLoanability
) {

    /**
     * Builds an error-only reply whose eight other components are null; the arguments follow the
     * record's component order, with the error in fourth place.
     */
    public static DocumentAvailabilityAppserverData ofError(int errorNumber, String errorMessage) {
        return new DocumentAvailabilityAppserverData(null, null, null, new AppserverError(errorNumber, errorMessage), null, null, null, null, null);
    }
}
