/*
 * Lets a converter that works on lists serve single items: convert hands the one source and the
 * list converter to ListUtil.convertSingle and returns its result. Lombok's @NonNull rejects a
 * null source or a null list converter.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class SingleItemConverterByListConverter<S, T> implements Converter<S, T> {

    @NonNull
    private final Converter<List<? extends S>, List<T>> listConverter;


    @Override
    public T convert(@NonNull S source) {
        return ListUtil.convertSingle(source, listConverter);
    }
}
