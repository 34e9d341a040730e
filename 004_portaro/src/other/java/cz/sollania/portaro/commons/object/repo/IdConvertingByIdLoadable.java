/*
 * Lets a loader keyed by one ID type be queried with another by converting the ID first.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class IdConvertingByIdLoadable<E, ORIGINAL_ID, ID> implements ByIdLoadable<E, ORIGINAL_ID> {

    @NonNull
    private final Converter<ORIGINAL_ID, ID> idConverter;

    @NonNull
    private final ByIdLoadable<E, ID> loader;

    @Override
    public E getById(@NonNull ORIGINAL_ID originalId) throws ItemNotFoundException {
        // A null conversion result fails here with NullPointerException before the loader is
        // called.
        ID id = Objects.requireNonNull(idConverter.convert(originalId));
        return loader.getById(id);
    }

}
