/*
 * Contract that reports whether a component is currently up.
 */
package cz.sollania.portaro.commons.health;

public interface LivenessProvider {

    boolean isUp();

}
