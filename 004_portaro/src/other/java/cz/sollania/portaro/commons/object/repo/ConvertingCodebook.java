package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Utility class for converting from {@link Codebook} of one type to {@link Codebook} of another type by given converter
 * @param <NEXT> Next type into which should be given data converted from original data source
 * @param <PREVIOUS> Data source
 * @param <ID> Identification used by fetching data method
 */
@RequiredArgsConstructor
public class ConvertingCodebook<NEXT extends Identified<ID>, PREVIOUS extends Identified<ID>, ID>
        implements Codebook<NEXT, ID> {

    /**
     * Source codebook whose items are converted on every call.
     */
    @NonNull private final Codebook<PREVIOUS, ID> dtoLoader;
    /**
     * Converts whole lists, so single items are wrapped in a one-element list and converted the
     * same way.
     */
    @NonNull private final Converter<List<? extends PREVIOUS>, List<NEXT>> itemsConverter;

    /**
     * Throws unless the list converter yields exactly one item for one input.
     */
    protected NEXT convertSingle(PREVIOUS previous) {
        return DataUtils.requireSingle(itemsConverter.convert(List.of(previous)), "Model of %s".formatted(previous), "Single converted item");
    }

    @Override
    public List<NEXT> getAll() {
        List<PREVIOUS> result = dtoLoader.getAll();
        // Conversion happens on each call; nothing is cached here.
        return itemsConverter.convert(result);
    }

    @Override
    public NEXT getById(@NonNull ID id) {
        return this.convertSingle(dtoLoader.getById(id));
    }

}
