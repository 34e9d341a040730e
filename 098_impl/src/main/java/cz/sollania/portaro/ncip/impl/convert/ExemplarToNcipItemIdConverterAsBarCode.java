/*
 * Supplies the exemplar's bar code as the ItemId value, still labelled with the base class's fixed
 * identifier type.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.exemplar.Exemplar;

public class ExemplarToNcipItemIdConverterAsBarCode extends ExemplarToNcipItemIdConverter {

    @Override
    protected String getItemIdentifierValue(Exemplar e) {
        return e.getBarCode();
    }

}
