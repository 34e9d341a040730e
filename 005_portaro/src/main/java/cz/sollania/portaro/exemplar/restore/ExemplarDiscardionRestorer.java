package cz.sollania.portaro.exemplar.restore;

/**
 * Takes a discarded exemplar back into stock.
 */
public interface ExemplarDiscardionRestorer {

    void restore(ExemplarRestorationCommand command);

}
