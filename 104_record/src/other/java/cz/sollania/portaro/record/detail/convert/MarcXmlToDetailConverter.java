/*
 * Contract for parsing MARC XML back into identified field containers, either one record from a
 * string or every record of a parsed JDOM document, with failures raised as
 * RecordDetailFromMarcXmlConstructionException.
 */
package cz.sollania.portaro.record.detail.convert;

import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;

import java.util.List;

import lombok.NonNull;

import org.jdom2.Document;
import org.springframework.lang.Nullable;

public interface MarcXmlToDetailConverter {

    IdentifiedFieldContainer convertSingle(@NonNull String marcXml) throws RecordDetailFromMarcXmlConstructionException;

    List<IdentifiedFieldContainer> convertMultipleRecords(@Nullable Boolean processWhole, @NonNull Document document) throws RecordDetailFromMarcXmlConstructionException;

}
