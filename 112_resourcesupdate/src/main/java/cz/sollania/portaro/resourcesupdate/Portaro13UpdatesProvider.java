package cz.sollania.portaro.resourcesupdate;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The update series of the 1.3 database (version column VERSION_OPAC). Its steps are not part of
 * this build: the series offers none, and says so.
 */
@Slf4j
@RequiredArgsConstructor
public class Portaro13UpdatesProvider implements UpdatesProvider {

    @NonNull
    private final UpdateFactory f;

    @NonNull
    private final JdbcTemplate jdbcTemplate;

    @Nullable
    private final String customFolderPath;

    @NonNull
    private final DbFileUpdateFactory dbFileUpdateFactory;

    @Override
    public Iterable<VersionedUpdateProxy> getUpdates() {
        log.warn("The 1.3 update steps are not part of this build, no 1.3 update is offered");
        return List.of();
    }
}
