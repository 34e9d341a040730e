/*
 * Thrown when a record offers no identifier to query, before any request is sent.
 */
package cz.sollania.portaro.ext.obalkyknih.metadata;

import cz.sollania.portaro.record.Record;

public class RecordIsNotSearchableException extends MetadataException {

    public RecordIsNotSearchableException(Record document) {
        super(String.format("Record does not have any searchable identifiers! %s", document));
    }
}
