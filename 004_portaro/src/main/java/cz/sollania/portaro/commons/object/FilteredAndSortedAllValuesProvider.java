/*
 * Hands each getAll result of the wrapped provider to ListUtil.filterAndSortByRule, together with
 * a fixed list of allowed ids.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class FilteredAndSortedAllValuesProvider<E extends LabeledIdentified<ID>, ID> implements AllValuesProvider<E>,
		Serializable {

	@NonNull
	AllValuesProvider<E> allValuesProvider;
	/**
	 * The ids form the rule passed to ListUtil; the list is held as given.
	 */
	@NonNull
	List<ID> allowedIds;

	@Override
	public List<E> getAll() {
		List<E> all = allValuesProvider.getAll();
		return ListUtil.filterAndSortByRule(all, allowedIds);
	}

}
