/*
 * Contract for parsing MARC XML into identified field containers, either a single record from a
 * string or many records from an already parsed JDOM document.
 */
package cz.sollania.portaro.record.detail.convert;

import cz.sollania.portaro.record.detail.IdentifiedFieldContainer;
import cz.sollania.portaro.record.detail.appservermarc.RecordAppserverMarcResponse;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

import org.jdom2.Document;

public interface MarcXmlToDetailConverter {

    IdentifiedFieldContainer convertSingle(@NonNull String marcXmlContent) throws RecordDetailFromMarcXmlConstructionException;

    /**
     * For many records the caller supplies a function that picks the fond for each appserver
     * response. Both methods report failures through RecordDetailFromMarcXmlConstructionException.
     */
    List<IdentifiedFieldContainer> convertMultipleRecords(@NonNull Function<RecordAppserverMarcResponse, Fond> fondFunction, @NonNull Document doc) throws RecordDetailFromMarcXmlConstructionException;

}
