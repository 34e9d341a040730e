package cz.sollania.portaro.resourcesupdate;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs the steps of the series whose version is above the stored one, in the provider's order.
 * The pre-upgrade script runs first, once, and the stored version is raised after each step, so a
 * failed run goes on from the failed step next time.
 */
@Slf4j
@RequiredArgsConstructor
public class ResourcesUpdaterImpl {

    @NonNull
    private final CurrentVersionSettableProvider currentVersionProvider;

    @NonNull
    private final UpdatesProvider updatesProvider;

    private final boolean enabled;

    /**
     * Keeps the version of the series in column versionColumn of table DB_STRUCT.
     */
    public ResourcesUpdaterImpl(@NonNull String versionColumn, @NonNull JdbcTemplate jdbcTemplate, @NonNull UpdatesProvider updatesProvider, boolean enabled) {
        this(new SpringDbCurrentVersionSettableProvider(jdbcTemplate, versionColumn), updatesProvider, enabled);
    }

    public void update() {
        int currentVersion = currentVersionProvider.getCurrentVersion();
        List<VersionedUpdateProxy> pending = new ArrayList<>();
        for (VersionedUpdateProxy update : updatesProvider.getUpdates()) {
            if (update.getVersion() > currentVersion) {
                pending.add(update);
            }
        }
        if (pending.isEmpty()) {
            log.info("Resources are up to date (version {})", currentVersion);
            return;
        }
        if (!enabled) {
            throw new ResourceUpdateDisabledException("%s updates pending above version %s, but resource updates are disabled".formatted(pending.size(), currentVersion));
        }
        updatesProvider.getPreUpgradeScript().run();
        for (VersionedUpdateProxy update : pending) {
            log.info("Running update {}", update.getVersion());
            update.run();
            currentVersionProvider.setCurrentVersion(update.getVersion());
        }
        log.info("Resources updated from version {} to {}", currentVersion, pending.getLast().getVersion());
    }
}
