package cz.sollania.portaro.shutdown;

import java.util.Map;

/**
 * Whether the nightly job restarts the application (setting OPAC.PeriodicalRestarting).
 */
public enum RestartingPolicy {

    NEVER,
    ALWAYS,
    ALWAYS_IF_WINDOWS;

    /**
     * Setting value to policy.
     */
    public static final Map<String, RestartingPolicy> INI_CONVERSION_TABLE = Map.of(
            "never", NEVER,
            "always", ALWAYS,
            "alwaysIfWindows", ALWAYS_IF_WINDOWS
    );
}
