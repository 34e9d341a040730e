/*
 * Contract for resolving exactly one content type for a record.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;

public interface DocumentContentTypeResolver {
    ContentType resolve(Record record);
}
