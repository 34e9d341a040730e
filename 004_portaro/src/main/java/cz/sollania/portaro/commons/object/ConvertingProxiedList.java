/*
 * Supplies ProxiedList with its list by converting the source provider's current values each time
 * getList is called.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ConvertingProxiedList<S, T> extends ProxiedList<T> {
    
    @NonNull
    private final AllValuesProvider<S> sourceValuesProvider;
    
    @NonNull
    private final Converter<List<S>, List<T>> listConverter;

    /**
     * Wraps the given list in a lambda that returns it, so it is read again on each getList and
     * later changes to it are reflected.
     */
    public ConvertingProxiedList(
            final List<S> sourceList, 
            Converter<List<S>, List<T>> listConverter) {
        this(() -> sourceList, listConverter);
    }

    @Override
    protected List<T> getList() {
        return listConverter.convert(sourceValuesProvider.getAll());
    }
}
