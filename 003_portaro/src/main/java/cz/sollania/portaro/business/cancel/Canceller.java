package cz.sollania.portaro.business.cancel;

import lombok.NonNull;

/**
 * One step of a cancellation chain; implementations decide whether the object may be cancelled and
 * persist the result.
 */
public interface Canceller<E> {

    /**
     * canceller implementations should perform real checks of the object, prepare cancellation,
     * notifications etc. then perform their save.
     *
     * @param obj object to cancel
     */
    void cancel(@NonNull E obj);

}
