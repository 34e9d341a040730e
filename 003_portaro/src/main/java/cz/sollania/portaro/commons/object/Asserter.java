package cz.sollania.portaro.commons.object;

/**
 * Something assertable / object holding assertions
 */
public interface Asserter<EX extends RuntimeException> extends Runnable {

    /**
     * Narrows run so implementations may declare the runtime exception type they throw.
     */
    @Override
    void run() throws EX;

}
