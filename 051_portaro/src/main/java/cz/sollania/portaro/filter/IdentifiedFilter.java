package cz.sollania.portaro.filter;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Filtr s id (id řádku filter_row, u filtrů pevně daných v kódu id nad 1 000 000).
 */
@RequiredArgsConstructor
public abstract class IdentifiedFilter<E> implements Filter<E> {

    @NonNull @Getter private final Integer id;

}
