package cz.sollania.portaro.resourcesupdate;

/**
 * Source of the numbered update steps of one update series.
 */
public interface UpdatesProvider {

    /**
     * The steps in the order they run; each carries its version number.
     */
    Iterable<VersionedUpdateProxy> getUpdates();

    /**
     * Runs once before the first pending step of a run, not when nothing is pending.
     */
    default Runnable getPreUpgradeScript() {
        return () -> {};
    }
}
