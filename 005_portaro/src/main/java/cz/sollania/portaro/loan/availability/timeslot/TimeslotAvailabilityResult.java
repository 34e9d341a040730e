package cz.sollania.portaro.loan.availability.timeslot;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;

import java.util.List;

import lombok.NonNull;

/**
 * Výsledek zjištění slotů: sloty v požadovaném období, na které lze dokument objednat.
 */
public record TimeslotAvailabilityResult(
        @NonNull List<NotEmptyBoundedDatetimeRange> availableTimeslots
) {}
