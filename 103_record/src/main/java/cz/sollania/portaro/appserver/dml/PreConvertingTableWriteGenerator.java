package cz.sollania.portaro.appserver.dml;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts the object (e.g. model to entity) and generates the writes of the converted one.
 */
@RequiredArgsConstructor
public class PreConvertingTableWriteGenerator<IN, OUT> implements TableWriteGenerator<IN> {

    @NonNull private final Converter<IN, OUT> converter;
    @NonNull private final TableWriteGenerator<OUT> target;

    @Override
    public List<TableWrite> generateWrites(IN object) {
        return target.generateWrites(converter.convert(object));
    }
}
