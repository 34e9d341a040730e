package cz.sollania.portaro.loan.availability.capability;

import java.util.List;

/**
 * Schopnost, která se uplatňuje v časových slotech.
 */
public interface SlottedCapability extends Capability {

    List<SlotRequestability> timeslots();
}
