package cz.sollania.portaro.resourcesupdate;

/**
 * Thrown when updates are pending but resource updates are turned off.
 */
public class ResourceUpdateDisabledException extends RuntimeException {

    public ResourceUpdateDisabledException(String message) {
        super(message);
    }
}
