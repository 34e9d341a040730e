/*
 * Narrows a delegate loader's result to a required type. The loaded object is returned cast when
 * it is an instance of that type, and otherwise an ItemNotFoundException is raised.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.localization.Texts;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CastingByIdLoader<E, ID, T> implements ByIdLoadable<T, ID> {

    @NonNull
    private final ByIdLoadable<E, ID> delegate;

    @NonNull
    private final Class<T> requiredTargetType;

    @Override
    public T getById(@NonNull ID id) throws ItemNotFoundException {
        E loaded = delegate.getById(id);
        if (requiredTargetType.isInstance(loaded)) {
            return requiredTargetType.cast(loaded);
        }
        // A null result also ends up here, because isInstance is false for null. The message
        // includes the loaded object, but the localized text leaves it out.
        throw new ItemNotFoundException(
                requiredTargetType.getSimpleName(),
                id,
                "Object found by id %s, but is not of required type %s (%s)".formatted(id, requiredTargetType.getSimpleName(), loaded),
                Texts.ofNative("Object found by id %s, but is not of required type %s".formatted(id, requiredTargetType.getSimpleName()))
        );
    }
}
