package cz.sollania.portaro.loan.availability.timeslot;

/**
 * Zjišťuje volné časové sloty dokumentu.
 */
public interface RecordBasedSlotAvailabilityResolver {

    TimeslotAvailabilityResult resolve(DocumentSlotAvailabilityRequest request);
}
