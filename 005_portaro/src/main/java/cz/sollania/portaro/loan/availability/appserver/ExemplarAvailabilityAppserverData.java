package cz.sollania.portaro.loan.availability.appserver;

import cz.sollania.portaro.appserver.AppserverError;

import java.util.Date;
import java.util.List;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Odpověď appserveru {@code over_reze} pro exemplář. Při chybě jsou schopnosti prázdné.
 *
 * @param lentToDate do kdy je exemplář vypůjčen ({@code VYPUJCENO_DO}), null když vypůjčen není
 * @param holderId id držitele exempláře ({@code HOLDER})
 */
@With
public record ExemplarAvailabilityAppserverData(
        @Nullable ExemplarAvailabilityCapabilitiesAppserverData abs,
        @Nullable ExemplarAvailabilityCapabilitiesAppserverData prez,
        @Nullable Date lentToDate,
        @Nullable Integer holderId,
        @NonNull List<AppserverError> errors
) {

    public static ExemplarAvailabilityAppserverData ofError(int errorNumber, String errorMessage) {
        return new ExemplarAvailabilityAppserverData(null, null, null, null, List.of(new AppserverError(errorNumber, errorMessage)));
    }
}
