/*
 * Derives an NCIP circulation status from an exemplar's availability. It tests conditions in a
 * fixed priority order and returns the first match, wrapped in a SchemeValuePair under the NCIP
 * circulation-status scheme.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;
import cz.sollania.portaro.loan.availability.capability.Pickupability;
import cz.sollania.portaro.loan.availability.capability.StandardOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardReservability;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ExemplarAvailabilityToNcipCirculationStatusConverter implements Converter<AppserverDataBackedExemplarAvailability, SchemeValuePair> {

    @Override
    public SchemeValuePair convert(@NonNull AppserverDataBackedExemplarAvailability ea) {

        SchemeValuePair circulationStatus = new SchemeValuePair();

        circulationStatus.setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/circulationstatus/circulationstatus.scm");

        circulationStatus.setValue(getValue(ea));

        return circulationStatus;

    }

    /**
     * Order decides the result. A pickup or standard-order capability yields "Available On Shelf"
     * even when the exemplar is lent, and a lent exemplar whose only capability is reservability
     * yields "On Loan", not "On Order". An exemplar with no capabilities that is not lent gives
     * "Not Available" when isReasonable is true and "Circulation Status Undefined" otherwise.
     */
    private String getValue(AppserverDataBackedExemplarAvailability ea) {

        if (ea.getCapabilities().stream().anyMatch(c -> c instanceof Pickupability || c instanceof StandardOrderability)) {
            return "Available On Shelf";
        }

        if (ea.isLent()) {
            return "On Loan";
        }

        if (ea.getCapabilities().stream().anyMatch(StandardReservability.class::isInstance)) {
            return "On Order";
        }

        if (ea.isReasonable()) {
            return "Not Available";
        }

        return "Circulation Status Undefined";

    }

}
