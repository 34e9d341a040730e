/*
 * Defines the session lifecycle of Z-server searching: createSession opens a session,
 * fetchRecordsOnSingleServer reads record ranges by its id, and closeSession ends it.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface ZServerService {

    ZServerSearchSession createSession(@NonNull MapBackedParams p);

    void closeSession(@NonNull String recordSetName);

    List<ZServerRecord> fetchRecordsOnSingleServer(@NonNull String recordSetName, @Nullable List<Fond> searchedFonds, @NonNull ZServer server, @NonNull Range range);
}
