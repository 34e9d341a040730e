/*
 * Answers a GetRecord request as an OaiVerbResponse holding exactly one RecordResponse. Jackson
 * writes it as a record element in the OAI namespace, and a null record is rejected at
 * construction.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;
import lombok.Value;

@Value
public class GetRecordResponse implements OaiVerbResponse {

    // element wrapper
    @JacksonXmlProperty(
            localName = "record",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull RecordResponse record;

}
