/*
 * Fills an NCIP ItemDescription with the exemplar's signature as the call number and its access
 * number as the copy number, and leaves every other field unset.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.ncip.schema.ItemDescription;

import org.springframework.core.convert.converter.Converter;

public class ExemplarToNcipItemDescriptionConverter implements Converter<Exemplar, ItemDescription> {

    @Override
    public ItemDescription convert(Exemplar exemplar) {

        ItemDescription id = new ItemDescription();

        id.setCallNumber(exemplar.getSignature());

        id.setCopyNumber(exemplar.getAccessNumber());

        return id;

    }

}
