/*
 * Keeps payloads in an in-process map under generated string keys; restore gives empty for any key
 * this instance never issued.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.id.UuidGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

public class HashMapSingleValueRepository <E> implements SingleValueRepository<E, String>
{
    private final @NonNull Map<String, E> idToPayloadMap = new HashMap<>();

    @Override
    public String store(final @NonNull E payload)
    {
        // A new key is made on every call, so storing one payload twice yields two entries.
        final String requestKey = UuidGenerator.forIdentifierString();
        idToPayloadMap.put(requestKey, payload);

        return requestKey;
    }

    @Override
    public Optional<E> restore(final @NonNull String requestKey)
    {
        final E payload = idToPayloadMap.get(requestKey);

        return Optional.ofNullable(payload);
    }
}
