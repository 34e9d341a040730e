/*
 * Turns a record pair into its UUID wrapped in double quotes, for use as a Lucene value.
 */
package cz.sollania.portaro.record;

import org.springframework.core.convert.converter.Converter;

public class RecordHeaderToLuceneValueConverter implements Converter<RecordIdFondPair, String> {

    @Override
    public String convert(RecordIdFondPair source) {
        return "\"%s\"".formatted(source.getId().id());
    }

}
