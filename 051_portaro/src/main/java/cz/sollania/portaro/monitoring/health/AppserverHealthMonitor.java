package cz.sollania.portaro.monitoring.health;

/**
 * Knows whether the appserver answers, so callers need not call an appserver that is down.
 */
public interface AppserverHealthMonitor {

    /**
     * Whether the appserver answered its last check; a check older than the monitor's period is
     * made again.
     */
    boolean isHealthy();

    /**
     * A call to the appserver failed on the connection: the next {@link #isHealthy()} checks again.
     */
    void reportFailure(Exception e);
}
