/*
 * Marks a lookup that produced no usable data; the document loader catches it to retry with
 * narrower queries.
 */
package cz.sollania.portaro.ext.obalkyknih.metadata;

import cz.sollania.portaro.record.Record;

import java.net.URI;

import lombok.experimental.StandardException;

@StandardException
public class NoDataException extends MetadataException {

    public NoDataException(Record document, URI url, Object response) {
        this(String.format("No data received for %s. URL: %s, response: %s", document, url, response));
    }
}
