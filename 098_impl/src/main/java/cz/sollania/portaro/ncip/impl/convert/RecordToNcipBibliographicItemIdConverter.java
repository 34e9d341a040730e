/*
 * Builds an NCIP bibliographic item id for a record, always tagged with the bibliographic item
 * identifier code scheme and the value "Legal Deposit Number". The identifier text depends on a
 * flag read from the provider on each conversion: the record's id when it is true, otherwise its
 * kinded id.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.ncip.schema.BibliographicItemId;
import cz.sollania.portaro.ncip.schema.SchemeValuePair;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a {@link Record} to a {@link BibliographicItemId}
 */
@RequiredArgsConstructor
public class RecordToNcipBibliographicItemIdConverter
    implements Converter<Record,BibliographicItemId> {

    /**
     * Queried on every convert call rather than once, so each conversion uses the value the
     * provider gives at that moment.
     */
    @NonNull
    private final Provider<@NonNull Boolean> useRecordIdEnabled;

    @Override
    public BibliographicItemId convert(@NonNull Record recordToConvert){
        BibliographicItemId bibliographicItemId=new BibliographicItemId();
        bibliographicItemId.setBibliographicItemIdentifier(
            getIdentifier(recordToConvert)
        );
        // The pair is attached before its scheme and value are filled in through the getter below;
        // reversing these steps would leave the getters with no pair to fill.
        bibliographicItemId.setBibliographicItemIdentifierCode(
            new SchemeValuePair()
        );
        bibliographicItemId.getBibliographicItemIdentifierCode().setScheme(
            "http://www.niso.org/ncip/v1_0/imp1/schemes/bibliographicitemidentifiercode/bibliographicitemidentifiercode.scm"
        );
        bibliographicItemId.getBibliographicItemIdentifierCode().setValue(
            "Legal Deposit Number"
        );

        return bibliographicItemId;
    }

    private String getIdentifier(Record recordToConvert){
        if(useRecordIdEnabled.get()){
            return recordToConvert.getId().toString();
        }else{
            return String.valueOf(recordToConvert.getKindedId());
        }
    }
}
