/*
 * Keeps payloads in an in-process HashMap under a fresh random UUID string for each store, so
 * storing the same payload twice yields two keys.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class HashMapSingleValueRepository<E> implements SingleValueRepository<E, String> {

    @NonNull
    private final Map<String, E> idToPayloadMap = new HashMap<>();

    @Override
    public String store(@NonNull E payload) {
        var requestKey = UUID.randomUUID().toString();
        idToPayloadMap.put(requestKey, payload);
        return requestKey;
    }

    @Override
    public Optional<E> restore(@NonNull String requestKey) {
        // Reading does not remove the entry, and an unknown key gives an empty Optional.
        var code = idToPayloadMap.get(requestKey);
        return Optional.ofNullable(code);
    }

}
