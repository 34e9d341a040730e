/*
 * Fetches metadata for one bibliographic record from the cover service's books endpoint. download
 * asks the param factory for the record's identifiers as a MultiQuery and first sends all of them
 * in one request. If that yields no data, searchOneByOne expands the query and sends each single
 * query in turn, returning the first hit. doQueryMetadata serves both paths and reports an empty
 * array or a bare record as NoDataException, which is what drives the fallback.
 */
package cz.sollania.portaro.ext.obalkyknih.metadata;

import cz.sollania.portaro.commons.io.ExternalServiceException;
import cz.sollania.portaro.commons.webclient.ExternalDownloader;
import cz.sollania.portaro.ext.obalkyknih.web.MultiQuery;
import cz.sollania.portaro.ext.obalkyknih.web.ObalkyknihRequestParamFactory;
import cz.sollania.portaro.ext.obalkyknih.web.Query;
import cz.sollania.portaro.ext.obalkyknih.web.SingleQuery;
import cz.sollania.portaro.record.Record;

import java.net.URI;
import java.util.Arrays;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@RequiredArgsConstructor
public class ObalkyknihDocumentMetadataLoader {

    public static final String API_PATH = "/api/books";

    @NonNull
    private final ExternalDownloader externalDownloader;

    @NonNull
    private final ObalkyknihRequestParamFactory obalkyknihRequestParamFactory;

    @NonNull
    public DocumentMetadata download(@NonNull Record document) throws MetadataException, ExternalServiceException {

        MultiQuery params = obalkyknihRequestParamFactory.getQueryParams(document);

        // With no identifiers there is nothing to send, so the record is rejected before any
        // request is made.
        if (params.isEmpty()) {
            throw new RecordIsNotSearchableException(document);
        }

        try {
            return doQueryMetadata(document, getMetadataUrl(params));
        } catch (NoDataException e) {
            return searchOneByOne(document, params);
        }

    }

    private DocumentMetadata doQueryMetadata(Record document, URI downloadUrl) throws MetadataException, ExternalServiceException {
        log.trace("Querying obalkyknih metadata for {} from: {}", document, downloadUrl);
        DocumentMetadata[] response = externalDownloader.download(downloadUrl.toString(), DocumentMetadata[].class);

        if (response.length == 0) {
            throw new NoDataException(document, downloadUrl, response);
        }

        Assert.state(response.length == 1, () ->
            String.format("Call should have returned only one item but returned %s! Document: %s, url: %s", Arrays.toString(response), document, downloadUrl)
        );

        DocumentMetadata result = response[0];

        // A bare record carries no useful metadata, so it is reported as missing, which lets the
        // fallback try the other identifiers.
        if (result.isNotIndexed()) {
            throw new NoDataException(document, downloadUrl, response);
        }

        return result;
    }

    private DocumentMetadata searchOneByOne(Record document, MultiQuery multiParams) throws MetadataException, ExternalServiceException {
        DocumentMetadata lastMetadata = null;
        // None of the subparams returned data, try them all in sequential order
        for (SingleQuery singleParam : multiParams.expand()) {
            try {
                return doQueryMetadata(document, getMetadataUrl(singleParam));
            } catch (NoDataException e) {
                // no op
            }
        }

        // Reached only when every single query ended with no data; the message reports the
        // combined multi-query URL.
        throw new NoDataException(document, getMetadataUrl(multiParams), lastMetadata);
    }

    private URI getMetadataUrl(Query params) {
        UriComponents uriComponents = UriComponentsBuilder
            .fromUriString("https://cache.obalkyknih.cz")
            .path(API_PATH)
            .queryParam("multi", obalkyknihRequestParamFactory.metadataQueryParam(params))
            .build()
            .encode();
        return uriComponents.toUri();
    }

}
