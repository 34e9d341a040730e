package cz.sollania.portaro.commons.object.repo;

import lombok.NonNull;

/**
 * Rozhraní pro ukládání objektů.
 *
 * @param <E> typ třídy, kterou rozhraní ukládá
 * @param <RET> typ vráceného výsledku po uložení
 */
public interface Saver<E, RET> {

    /**
     * Uloží objekt dané třídy.
     *
     * @param object uložený objekt
     * @return uložený objekt
     */
    @NonNull
    RET save(@NonNull E object);
}
