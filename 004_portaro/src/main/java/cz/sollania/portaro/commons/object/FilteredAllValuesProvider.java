/*
 * Exposes another provider's values narrowed by a predicate. The filter is applied to a new getAll
 * result on every call, so changes in the source show up.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class FilteredAllValuesProvider<E> implements AllValuesProvider<E> {

	@NonNull
	AllValuesProvider<E> allValuesProvider;
	@NonNull
	Predicate<E> filter;

	@Override
	public List<E> getAll() {
		return ListUtil.filter(allValuesProvider.getAll(), filter);
	}

}
