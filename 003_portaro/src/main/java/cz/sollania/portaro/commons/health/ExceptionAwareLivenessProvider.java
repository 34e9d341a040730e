/*
 * Derives health checks from a single Liveness value; getDownException throws
 * IllegalStateException whenever the current state is up.
 */
package cz.sollania.portaro.commons.health;

public interface ExceptionAwareLivenessProvider extends LivenessProvider {

    Liveness getLiveness();

    @Override
    default boolean isUp() {
        return getLiveness().up();
    }

    default Exception getDownException() {
        return getLiveness().downException();
    }
}
