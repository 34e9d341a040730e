/*
 * Maps a catalogue record to an NCIP BibliographicDescription. The item id comes from the injected
 * converter and the title from the record name, while author, place of publication, publisher and
 * pagination are the raw results of field.subfield queries on the record.
 */
package cz.sollania.portaro.ncip.impl.convert;

import cz.sollania.portaro.ncip.schema.BibliographicDescription;
import cz.sollania.portaro.ncip.schema.BibliographicItemId;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class DocumentToNcipBibliographicDescriptionConverter implements Converter<Record, BibliographicDescription> {

    @NonNull private final Converter<Record, BibliographicItemId> recordToBibliographicItemIdConverter;

    @Override
    public BibliographicDescription convert(@NonNull Record d) {

        BibliographicDescription bd = new BibliographicDescription();

        bd.setBibliographicItemId(recordToBibliographicItemIdConverter.convert(d));

        bd.setTitle(d.getName());

        // Each queried value is passed on raw, with no trimming or punctuation cleanup in this
        // converter.
        bd.setAuthor(d.query("245.c").getRaw());

        bd.setPlaceOfPublication(d.query("260.a").getRaw());
        bd.setPublisher(d.query("260.b").getRaw());
        bd.setPagination(d.query("300.a").getRaw());

        return bd;

    }

}
