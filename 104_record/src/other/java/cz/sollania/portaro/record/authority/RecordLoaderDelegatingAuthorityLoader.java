/*
 * Authority loader that fetches through the general rich record loader and casts each result to
 * Authority.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.record.RichRecordLoader;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor
public class RecordLoaderDelegatingAuthorityLoader implements IdAndIdsLoadable<Authority, UUID> {

    @NonNull
    RichRecordLoader richRecordLoader;

    @Override
    public Authority getById(@NonNull UUID id) {
        // A loaded record that is not an Authority fails here with ClassCastException.
        return (Authority) richRecordLoader.getById(id);
    }

    @Override
    public List<Authority> getAllByIds(@NonNull List<UUID> ids) {
        // Passes false as the loader's second argument and keeps the returned order. Each element
        // is cast inside the stream.
        return richRecordLoader.getAllByIds(ids, false).stream()
                .map(r -> (Authority) r)
                .toList();
    }
}
