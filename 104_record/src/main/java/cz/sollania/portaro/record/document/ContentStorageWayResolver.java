/*
 * Contract for resolving the storage ways of a record as a list.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.Record;

import java.util.List;

public interface ContentStorageWayResolver {
    List<ContentStorageWay> resolve(Record document);
}
