package cz.sollania.portaro.resourcesupdate;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * The update series of the 2.0 database (version column VERSION_OPAC_2_0). Its steps are not part of
 * this build: the series offers none, and says so.
 */
@Slf4j
@RequiredArgsConstructor
public class Portaro20UpdatesProvider implements UpdatesProvider {

    @NonNull
    private final UpdateFactory f;

    @NonNull
    private final DbFileUpdateFactory dbFileUpdateFactory;

    @Override
    public Iterable<VersionedUpdateProxy> getUpdates() {
        log.warn("The 2.0 update steps are not part of this build, no 2.0 update is offered");
        return List.of();
    }
}
