/*
 * Supplies the exemplar's id, turned into a string by String.valueOf, as the ItemId value under
 * the base class's fixed identifier type.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.exemplar.Exemplar;

public class ExemplarToNcipItemIdConverterAsId extends ExemplarToNcipItemIdConverter {

    @Override
    protected String getItemIdentifierValue(Exemplar e) {
        return String.valueOf(e.getId());
    }

}
