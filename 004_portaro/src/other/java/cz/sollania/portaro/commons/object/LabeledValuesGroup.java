/*
 * A group of labeled values identified by an arbitrary id. The same list serves getAll and getById
 * lookups, and values are added to it one at a time.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class LabeledValuesGroup<E extends LabeledIdentified<ID>, ID>
		implements Identified<Object>, Serializable, ByIdLoadable<E, ID>, AllValuesProvider<E> {

	@Getter
	@NonNull
	Object id;

	/**
	 * This field is initialized here, so the generated constructor takes only the id. Each
	 * instance starts with its own new list, and adding, listing and lookup all go through the
	 * list this provider returns.
	 */
	@NonNull
	Provider<List<E>> acceptableValues = StaticProvider.of(new ArrayList<>());

	@Override
	public List<E> getAll() {
		return acceptableValues.get();
	}

	public void addAcceptableValue(E labeledValue) {
		acceptableValues.get().add(labeledValue);
	}

	@Override
	public E getById(@NonNull ID id) {
		return ListUtil.getById(acceptableValues.get(), id);
	}

}
