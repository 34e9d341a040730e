package cz.sollania.portaro.batch;

/**
 * Turns each loaded item into the item to be saved.
 */
@FunctionalInterface
public interface ItemProcessor<I, O> {

    O process(I item);
}
