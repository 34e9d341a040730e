/*
 * Fetches metadata for one authority record from the cover service's authority endpoint. download
 * reads the record's control number, builds a request URL that sends it as auth_id, and hands that
 * URL to doQueryMetadata. doQueryMetadata downloads a JSON array and returns its single element. A
 * record without a control number fails with RecordIsNotSearchableException before any request is
 * made, and an empty array yields NoDataException.
 */
package cz.sollania.portaro.ext.obalkyknih.metadata;

import cz.sollania.portaro.commons.io.ExternalServiceException;
import cz.sollania.portaro.commons.webclient.ExternalDownloader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordViewFunctions;

import java.net.URI;
import java.util.Arrays;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@RequiredArgsConstructor
public class ObalkyknihAuthorityMetadataLoader {

    public static final String API_PATH = "/api/auth/meta";

    @NonNull
    private final ExternalDownloader externalDownloader;

    @NonNull
    public AuthorityMetadata download(@NonNull Record authority) throws MetadataException, ExternalServiceException {

        Optional<String> authId = RecordViewFunctions.controlNumber(authority.getDetail());

        if (authId.isEmpty()) {
            throw new RecordIsNotSearchableException(authority);
        }

        return doQueryMetadata(authority, getMetadataUrl(authId.get()));
    }

    private AuthorityMetadata doQueryMetadata(Record authority, URI downloadUrl) throws MetadataException, ExternalServiceException {
        log.trace("Querying obalkyknih metadata for {} from: {}", authority, downloadUrl);
        // The endpoint answers with a JSON array, so it is parsed as an array even though exactly
        // one element is expected.
        AuthorityMetadata[] response = externalDownloader.download(downloadUrl.toString(), AuthorityMetadata[].class);

        if (response.length == 0) {
            throw new NoDataException(authority, downloadUrl, response);
        }

        // More than one element fails with IllegalStateException rather than MetadataException;
        // the message supplier runs only on failure.
        Assert.state(response.length == 1, () ->
            String.format("Call should have returned only one item but returned %s! Document: %s, url: %s", Arrays.toString(response), authority, downloadUrl)
        );

        return response[0];
    }

    private URI getMetadataUrl(String authId) {
        // encode() percent-encodes the control number, so characters such as spaces or ampersands
        // in it cannot break the query string.
        UriComponents uriComponents = UriComponentsBuilder
            .fromUriString("https://cache.obalkyknih.cz")
            .path(API_PATH)
            .queryParam("auth_id", authId)
            .build()
            .encode();
        return uriComponents.toUri();
    }

}
