/*
 * Wraps a RecordDcDto so it can be passed as a MetadataContainer. Jackson writes it as a dc
 * element in the OAI Dublin Core namespace, and a null dc is rejected at construction.
 */
package cz.sollania.portaro.oai.dc;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import cz.sollania.portaro.oai.model.MetadataContainer;

import lombok.NonNull;
import lombok.Value;

@Value
public class RecordDcMetadataResponse implements MetadataContainer {

    // element wrapper
    @JacksonXmlProperty(
            localName = "dc",
            namespace = "http://www.openarchives.org/OAI/2.0/oai_dc/"
    )
    @NonNull RecordDcDto dc;

}
