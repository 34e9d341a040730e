package cz.sollania.portaro.exemplar.discard;

/**
 * Discards an exemplar (and the issues of its bundle) from stock, writing its discardion.
 */
public interface ExemplarDiscarder {

    void discard(ExemplarDiscardCommand command);

}
