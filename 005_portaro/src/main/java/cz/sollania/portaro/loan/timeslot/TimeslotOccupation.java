package cz.sollania.portaro.loan.timeslot;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * Časový slot obsazený výpůjčkou (řádek tabulky {@code vypuc_timeslot}).
 */
@Value
public class TimeslotOccupation implements Identified<UUID> {

    @NonNull UUID id;
    /** Id realizace výpůjčky ({@code fk_vypuc}). */
    @NonNull Integer loanRealizationId;
    @NonNull NotEmptyBoundedDatetimeRange datetimeRange;
}
