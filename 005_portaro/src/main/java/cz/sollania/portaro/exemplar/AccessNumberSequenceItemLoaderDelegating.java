/*
 * Proposes the next free access number for an exemplar, one for each access number sequence
 * definition that matches the document's fond and the exemplar's location. For each definition it
 * starts at the item after the definition's last one and steps forward. A candidate is skipped if
 * it is in the caller's used set or if any existing exemplar already carries it. When
 * building-scope uniqueness is on, that exemplar search covers only the exemplar's department and
 * its subtree. A definition with no free value inside the search window yields nothing, and the
 * shortfall is logged as a warning.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequence;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sequence.SequenceItem;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.exemplar.ExemplarConstants.SearchParams.ACCESS_NUMBER;
import static cz.sollania.portaro.search.CoreSearchParams.DEPARTMENT;

@Slf4j
@RequiredArgsConstructor
public class AccessNumberSequenceItemLoaderDelegating implements ExemplarSequenceItemLoader<AccessNumberSequenceItem> {

	/**
	 * Caps the forward search at usedSequences.size() plus this value; with 3 used values at most
	 * 13 candidates are tried, the first being the item right after the definition's last.
	 */
	static final int MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE = 10;

	@NonNull
	private final PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader;

	@NonNull
	private final AccessNumberSequenceLoader accessNumberSequenceLoader;

	/**
	 * Read on every candidate check; true limits the "already taken" search to exemplars of the
	 * exemplar's department subtree instead of all exemplars.
	 */
	@NonNull
	private final Provider<Boolean> buildingScopeAccessNumbersUniquenessEnabled;

	@NonNull
	private final HierarchyLoader<Department> departmentAccessor;

	@Override
	public List<AccessNumberSequenceItem> get(ExemplarSequenceQueryDto exemplarSequenceQueryDto, Set<String> usedSequences) {
		List<AccessNumberSequence> defs = accessNumberSequenceLoader.getByFondAndLocation(exemplarSequenceQueryDto.getDocument().getFond(), exemplarSequenceQueryDto.getLocation());
		log.debug("Searched for access number sequence definitions by fond {} and location {}, found {} defs", exemplarSequenceQueryDto.getDocument().getFond(), exemplarSequenceQueryDto.getLocation(), defs.size());

		// mapMulti lets each definition emit zero or one item, so definitions without a free value
		// simply drop out of the result.
		var unusedSeqs = defs.stream().<AccessNumberSequenceItem>mapMulti((definition, consumer) -> {
			var last = definition.createLast();
			var next = last.next();
			// The department null check sits inside the lambda, so it only throws when at least
			// one definition was found.
			getFirstUnusedSequence(Objects.requireNonNull(exemplarSequenceQueryDto.getDepartment(), "Department of exemplar cannot be null"), next, usedSequences).ifPresent(consumer);
		}).toList();
		String logMess = "Found {} access number sequence definitions, with {} available instances (searched by fond {} and location {})";
		// Equal sizes mean every definition produced a candidate; fewer results mean some
		// definition ran out of its search window, which is logged as a warning.
		if (defs.size() == unusedSeqs.size()) {
			log.debug(logMess, defs.size(), unusedSeqs.size(), exemplarSequenceQueryDto.getDocument().getFond(), exemplarSequenceQueryDto.getLocation());
		} else {
			log.warn(logMess, defs.size(), unusedSeqs.size(), exemplarSequenceQueryDto.getDocument().getFond(), exemplarSequenceQueryDto.getLocation());
		}
		return unusedSeqs;
	}

	private Optional<AccessNumberSequenceItem> getFirstUnusedSequence(@NonNull Department exemplarDepartment, AccessNumberSequenceItem seq, Set<String> usedSequences) {
		return SequenceItem.streamWithCurrentFirst(seq)
				.limit(usedSequences.size() + MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE)
				.filter(next -> {
					// Values the caller has already reserved are rejected without running a search
					// query.
					if (usedSequences.stream().anyMatch(next::isSame)) {
						return false;
					}

					var params = MapBackedParams.build(p -> p.set(ACCESS_NUMBER, next.getValue()));
					if (buildingScopeAccessNumbersUniquenessEnabled.get()) {
						// The subtree is loaded again for every candidate that reaches this check.
						params.set(DEPARTMENT, departmentAccessor.getAllByScope(exemplarDepartment, HierarchyLoadScope.SUBTREE));
					}

					// A candidate is free only when no exemplar matching the parameters has that
					// access number.
					return exemplarSearchLoader.getTotalElements(params) == 0;
				})
				.findFirst();
	}
}
