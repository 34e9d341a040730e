package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * View over listOfAll whose filtered content is recomputed on each access, so each list operation
 * costs a full pass.
 */
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class FilteredList<E> extends ProxiedList<E> {

	@NonNull
	List<E> listOfAll;
	@NonNull
	Predicate<E> objectFilter;


	@Override
	protected List<E> getList() {
		//TODO toto by se mělo uložit někam do cache (do jiné než je)
		return ListUtil.filter(listOfAll, objectFilter);
	}

}
