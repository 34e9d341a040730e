/*
 * Adapts a loader keyed by one id type for callers that hold another id type, converting each id
 * before delegating. Optional lookup uses the loader's own findById when it offers one; otherwise
 * it turns an ItemNotFoundException from getById into an empty result.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class IdConvertingByIdLoadable <E, ORIGINAL_ID, ID> implements ByIdAndByIdOptLoadable<E, ORIGINAL_ID>
{
    private final @NonNull Converter<ORIGINAL_ID, ID> idConverter;
    private final @NonNull ByIdLoadable<E, ID> loader;

    @Override
    public E getById(final @NonNull ORIGINAL_ID originalId)
        throws ItemNotFoundException
    {
        // requireNonNull makes a null conversion result fail with NullPointerException instead of
        // reaching the loader.
        final ID id = Objects.requireNonNull(idConverter.convert(originalId));

        return loader.getById(id);
    }

    @Override
    public Optional<E> findById(final @NonNull ORIGINAL_ID originalId)
    {
        final ID id = Objects.requireNonNull(idConverter.convert(originalId));

        if (loader instanceof ByIdOptLoadable)
        {
            final ByIdOptLoadable<E, ID> castedLoader = (ByIdOptLoadable<E, ID>) loader;

            return castedLoader.findById(id);
        }
        else
        {
            // Only ItemNotFoundException maps to empty; other exceptions from getById still
            // propagate.
            try
            {
                return Optional.of(loader.getById(id));
            }
            catch (final ItemNotFoundException e)
            {
                return Optional.empty();
            }
        }
    }

    @Override
    public String toString()
    {
        return "IdConvertingByIdLoadable{-> %s, idConverter=%s}".formatted(loader, idConverter);
    }
}
