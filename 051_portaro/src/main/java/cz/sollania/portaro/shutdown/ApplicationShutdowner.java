package cz.sollania.portaro.shutdown;

/**
 * Ends the running application.
 */
public interface ApplicationShutdowner {

    void shutdown();
}
