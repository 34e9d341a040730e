/*
 * Returns the record's name trimmed, as a single-element stream, or an empty stream.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.Record;

import java.util.Objects;
import java.util.stream.Stream;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RecordNameExtractor implements RecordValueExtractor {

    @Override
    public Stream<String> extractValue(Record record) {
        String name = StringUtil.notBlankTrimmedString(record.getName());
        // A null or blank name gives an empty stream instead of an empty string.
        if (Objects.isNull(name)) {
            return Stream.empty();
        }
        return Stream.of(name);        
    }
    
}
