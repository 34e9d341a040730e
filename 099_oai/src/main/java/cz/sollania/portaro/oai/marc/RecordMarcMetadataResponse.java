/*
 * Wraps a RecordMarcDto so it can be passed as a MetadataContainer. Jackson writes it as a record
 * element in the MARC21 slim namespace, and a null record is rejected at construction.
 */
package cz.sollania.portaro.oai.marc;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.oai.model.MetadataContainer;

import lombok.NonNull;
import lombok.Value;

@Value
public class RecordMarcMetadataResponse implements MetadataContainer {

    // element wrapper
    @JacksonXmlProperty(
            localName = "record",
            namespace = "http://www.loc.gov/MARC21/slim"
    )
    @NonNull RecordMarcDto record;

}
