/*
 * Wraps another AllValuesProvider so each getAll call fetches the full list again and returns it
 * ordered by the given comparator through ListUtil.sort.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class SortedAllValuesProvider<E> implements AllValuesProvider<E> {
	@NonNull
	private final AllValuesProvider<E> allValuesProvider;
	@NonNull
	private final Comparator<E> comparator;

	@Override
	public List<E> getAll() {
		final var all = allValuesProvider.getAll();
		return ListUtil.sort(all, comparator);
	}
}
