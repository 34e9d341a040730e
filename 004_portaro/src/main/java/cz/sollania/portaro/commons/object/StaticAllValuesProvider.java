/*
 * Serves a fixed list of values, returning the same list object on every getAll call.
 */
package cz.sollania.portaro.commons.object;

import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class StaticAllValuesProvider<E> implements AllValuesProvider<E> {

	@NonNull
	private final List<E> values;

	public static <E> AllValuesProvider<E> of(final List<E> values) {
		return new StaticAllValuesProvider<>(values);
	}

	@SafeVarargs
	public static <E> AllValuesProvider<E> of(final E... values) {
		// Arrays.asList gives a fixed-size view backed by the varargs array, so the list cannot
		// grow or shrink.
		return new StaticAllValuesProvider<>(Arrays.asList(values));
	}

	@Override
	public List<E> getAll() {
		return values;
	}

}
