/*
 * Answers the OAI-PMH ListMetadataFormats verb with a fixed list of two formats, Dublin Core and
 * MARC21, each with its format id, schema location and namespace. The command is never read, so
 * every request gets the same list.
 */
package cz.sollania.portaro.oai.provider.impl;

import cz.sollania.portaro.oai.model.ListMetadataFormatsResponse;
import cz.sollania.portaro.oai.model.MetadataFormatResponse;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;
import cz.sollania.portaro.oai.provider.handler.VerbHandler;

import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class ListMetadataFormatsHandler implements VerbHandler<ListMetadataFormatsResponse> {

    /**
     * Schema location and namespace pairs for the two formats. The format ids come from
     * OaiMetadataFormat, so an id and its pair must be kept matched in handle.
     */
    private static final String METADATA_FORMAT_OAI_DC_SCHEMA = "http://www.openarchives.org/OAI/2.0/oai_dc.xsd";
    private static final String METADATA_FORMAT_OAI_DC_NAMESPACE = "http://www.openarchives.org/OAI/2.0/oai_dc/";
    private static final String METADATA_FORMAT_MARC_SCHEMA = "http://www.loc.gov/standards/marcxml/schema/MARC21slim.xsd";
    private static final String METADATA_FORMAT_MARC_NAMESPACE = "http://www.loc.gov/MARC21/slim";

    @Override
    public ListMetadataFormatsResponse handle(@NonNull OaiCommand command) {
        var formats = List.of(
                new MetadataFormatResponse(OaiMetadataFormat.OAI_DC.getId(), METADATA_FORMAT_OAI_DC_SCHEMA, METADATA_FORMAT_OAI_DC_NAMESPACE),
                new MetadataFormatResponse(OaiMetadataFormat.MARC21.getId(), METADATA_FORMAT_MARC_SCHEMA, METADATA_FORMAT_MARC_NAMESPACE));
        return new ListMetadataFormatsResponse(formats);
    }
}
