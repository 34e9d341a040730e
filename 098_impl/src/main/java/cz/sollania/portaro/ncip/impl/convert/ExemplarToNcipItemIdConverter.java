/*
 * Template for mapping an exemplar to an NCIP ItemId. The identifier type is always "Accession
 * Number" in the visible-item-identifier-type scheme, and subclasses supply only the identifier
 * value.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.ncip.schema.ItemId;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import org.springframework.core.convert.converter.Converter;

public abstract class ExemplarToNcipItemIdConverter implements Converter<Exemplar, ItemId> {

    @Override
    public ItemId convert(Exemplar e) {

        ItemId itemId = new ItemId();

        itemId.setItemIdentifierType(new SchemeValuePair());
        itemId.getItemIdentifierType().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/visibleitemidentifiertype/visibleitemidentifiertype.scm");
        itemId.getItemIdentifierType().setValue("Accession Number");

        itemId.setItemIdentifierValue(getItemIdentifierValue(e));

        return itemId;

    }

    /**
     * Whatever a subclass returns, the type stays "Accession Number", which is the only type
     * RenewItemHandler accepts.
     */
    protected abstract String getItemIdentifierValue(Exemplar e);

}
