/*
 * Contract for turning a record into a stream of string values, which may be empty.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.record.Record;

import java.util.stream.Stream;

public interface RecordValueExtractor {
    
    Stream<String> extractValue(Record record);
    
}
