package cz.sollania.portaro.filter;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;

/**
 * Pravidlo přístupu (filtr) k předmětu, např. k souboru přes web.
 */
public interface Filter<E> extends Identified<Integer> {

    FilterResult filter(@NonNull E subject);

}
