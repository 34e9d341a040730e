/*
 * Turns an ID into an object by delegating to the loadable's getById; an unknown ID is handled
 * however that loadable handles it.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Převodník, který načte objekt podle jeho ID pomocí {@link #loadable}.
 */
@RequiredArgsConstructor
public class IdToObjectConverter<ID, TARGET> implements Converter<ID, TARGET> {
    
    @NonNull
    private final ByIdLoadable<? extends TARGET, ID> loadable;
    
    @Override
    public TARGET convert(@NonNull ID source) {
        // Lombok's @NonNull on the parameter makes a null ID throw NullPointerException before
        // getById runs.
        return loadable.getById(source);
    }
}
