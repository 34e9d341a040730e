/*
 * Restricts verb responses to the six permitted types, so pattern switches over them can be
 * exhaustive.
 */
package cz.sollania.portaro.oai.model;

public sealed interface OaiVerbResponse permits
        IdentifyResponse,
        GetRecordResponse,
        ListIdentifiersResponse,
        ListMetadataFormatsResponse,
        ListRecordsResponse,
        ListSetsResponse
{
}
