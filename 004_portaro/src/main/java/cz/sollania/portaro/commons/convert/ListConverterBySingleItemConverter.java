/*
 * Converts a whole list by applying one item converter to each element through ListUtil.convert,
 * which decides how nulls in the list are treated.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ListConverterBySingleItemConverter<S, T> implements Converter<List<? extends S>, List<T>> {
    
    @NonNull
    private final Converter<S, T> singleConverter;
    
    @Override
    public List<T> convert(@NonNull List<? extends S> source) {
        return ListUtil.convert(source, singleConverter);
    }
    
}
