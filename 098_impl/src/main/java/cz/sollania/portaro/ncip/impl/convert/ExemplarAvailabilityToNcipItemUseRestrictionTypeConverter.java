/*
 * Chooses an NCIP item use restriction type for an exemplar from its capabilities alone, wrapped
 * in a SchemeValuePair under the NCIP item-use-restriction-type scheme.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ExemplarAvailabilityToNcipItemUseRestrictionTypeConverter implements Converter<AppserverDataBackedExemplarAvailability, SchemeValuePair> {

    @Override
    public SchemeValuePair convert(@NonNull AppserverDataBackedExemplarAvailability ea) {

        SchemeValuePair itemRestrictionType = new SchemeValuePair();

        itemRestrictionType.setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/itemuserestrictiontype/itemuserestrictiontype.scm");

        itemRestrictionType.setValue(getValue(ea));

        return itemRestrictionType;

    }

    /**
     * A capability that serves pickup, order or reserve without being for visitation gives
     * "Limited Circulation", even when visitation capabilities are also present. Otherwise any
     * visitation capability gives "In Library Use Only". With neither, including an empty
     * capability list, the result is "Not For Loan".
     */
    private String getValue(AppserverDataBackedExemplarAvailability ea) {

        if (ea.getCapabilities().stream().anyMatch(c -> !Capability.isForVisitation(c) && Capability.isForPickupOrOrderOrReserve(c))) {
            return "Limited Circulation";
        }

        if (ea.getCapabilities().stream().anyMatch(Capability::isForVisitation)) {
            return "In Library Use Only";
        }

        return "Not For Loan";

    }

}
