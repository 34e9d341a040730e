/*
 * Unchecked error for a failed metadata lookup; this constructor builds the message from the
 * record and request URL and keeps the cause.
 */
package cz.sollania.portaro.ext.obalkyknih.metadata;

import cz.sollania.portaro.record.Record;

import java.net.URI;

import lombok.experimental.StandardException;

@StandardException
public class MetadataException extends RuntimeException {

    public MetadataException(Record document, URI url, Throwable e) {
        this(String.format("Error while fetching metadata for %s, url: %s", document, url), e);
    }
}
