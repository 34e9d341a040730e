/*
 * Supplies a full list of values; sorted returns a provider that calls getAll and ListUtil.sort
 * anew on each of its own getAll calls.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Comparator;
import java.util.List;

public interface AllValuesProvider<E> {

    List<E> getAll();

    default AllValuesProvider<E> sorted(Comparator<E> comparator) {
        return () -> ListUtil.sort(getAll(), comparator);
    }
}
