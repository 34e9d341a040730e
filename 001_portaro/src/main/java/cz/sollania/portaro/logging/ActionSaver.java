/*
 * Minimal contract for logging an Action; where it is stored is left to implementations.
 */
package cz.sollania.portaro.logging;

public interface ActionSaver {
    void logAction(Action action);
}
