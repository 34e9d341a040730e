/*
 * Returns the record's normalized ISBNs, in the order normalizedIsbns produces them. Only the
 * normalized value is kept; the original-text label is dropped.
 */
package cz.sollania.portaro.record.extract;

import cz.sollania.portaro.commons.object.LabeledValue;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordViewFunctions;

import java.util.stream.Stream;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class RecordNormalizedIsbnExtractor implements RecordValueExtractor {

    @Override
    public Stream<String> extractValue(Record record) {
        return RecordViewFunctions.normalizedIsbns(record.getDetail()).stream().map(LabeledValue::value);
    }

}
