/*
 * Contract for marking a component up, or down with an optional exception.
 */
package cz.sollania.portaro.commons.health;

public interface HealthSetter {

    void setUp();

    void setDown();

    void setDown(Exception e);

}
