/*
 * In-memory codebook keyed by id, built from a given map or from values, that also serves as a
 * Spring converter from id to item. Lookups read the map directly, and getById and convert throw
 * ItemNotFoundException for unknown ids.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class StaticCodebook<E extends Identified<ID>, ID extends Serializable> implements Codebook<E, ID>, Converter<ID, E> {

	/**
	 * The map is stored as passed, not copied.
	 */
	@NonNull
	private final Map<ID, E> map;

	@SafeVarargs
	public StaticCodebook(final E... values) {
		// A later value with a duplicate id replaces the earlier one.
		this(new HashMap<>(values.length));
		for (final E value : values) {
			map.put(value.getId(), value);
		}
	}

	@Override
	public E getById(@NonNull final ID id) {
		return this.findById(id).orElseThrow(() -> ItemNotFoundException.ofResolvedDesiredItemType(this.getAll(), id));
	}

	@Override
	public Optional<E> findById(@NonNull final ID id) {
		return Optional.ofNullable(map.get(id));
	}

	@Override
	public List<E> getAll() {
		// Returns a fresh list each call; for the varargs HashMap its order is unspecified.
		return new ArrayList<>(map.values());
	}

	@Override
	public E convert(@NonNull final ID source) {
		return getById(source);
	}

}
