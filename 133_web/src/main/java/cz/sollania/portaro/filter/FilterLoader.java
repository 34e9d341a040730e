package cz.sollania.portaro.filter;

import lombok.NonNull;

public interface FilterLoader {

    /**
     * Filtr (strom filtrů) s daným id kořene.
     */
    <E> Filter<E> getByRoot(@NonNull Integer rootFilterId);

}
