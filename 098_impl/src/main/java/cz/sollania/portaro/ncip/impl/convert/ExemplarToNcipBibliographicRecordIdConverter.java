/*
 * Builds an NCIP BibliographicRecordId from an exemplar. The identifier text is the exemplar's id
 * turned into a string, coded "Accession Number" in the NCIP bibliographic-record-identifier-code
 * scheme.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.ncip.schema.BibliographicRecordId;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;

import org.springframework.core.convert.converter.Converter;

public class ExemplarToNcipBibliographicRecordIdConverter implements Converter<Exemplar, BibliographicRecordId> {

    @Override
    public BibliographicRecordId convert(Exemplar e) {

        BibliographicRecordId bri = new BibliographicRecordId();

        // The exemplar's own id is sent here, not the id of the record it belongs to.
        bri.setBibliographicRecordIdentifier(String.valueOf(e.getId()));

        bri.setBibliographicRecordIdentifierCode(new SchemeValuePair());
        bri.getBibliographicRecordIdentifierCode().setScheme("http://www.niso.org/ncip/v1_0/imp1/schemes/bibliographicrecordidentifiercode/bibliographicrecordidentifiercode.scm");
        bri.getBibliographicRecordIdentifierCode().setValue("Accession Number");

        return bri;

    }

}
