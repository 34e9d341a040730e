package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.loan.availability.capability.Capability;

import java.util.List;

/**
 * Dostupnost dokumentu nebo exempláře vyjádřená seznamem schopností (co s ním čtenář může udělat).
 */
public interface Availability {

    List<Capability> getCapabilities();
}
