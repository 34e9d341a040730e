package cz.sollania.portaro.shutdown;

/**
 * Restarts the running application.
 */
public interface ApplicationRestarter {

    void restart();
}
