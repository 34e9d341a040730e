package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequence;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceItem;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.sequence.SequenceItem;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class AccessNumberSequenceItemLoaderDelegating implements ExemplarSequenceItemLoader<AccessNumberSequenceItem> {

    static final int MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE = 10;

    @NonNull
    private final PageSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull
    private final AccessNumberSequenceLoader accessNumberSequenceLoader;
    @NonNull
    private final Provider<Boolean> buildingScopeAccessNumbersUniquenessEnabled;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    /**
     * Returns the first free access number sequence instance(s) corresponding to the specified defining and location.
     * There will be more than a single instance if more than a single {@link AccessNumberSequence} for the specified fond and location exists.
     * @param exemplarSequenceQueryDto parameters for querying for access number sequence instance(s).
     * @return the first free access number sequence instance(s) corresponding to the specified defining and location.
     * @see #getFirstUnusedSequence(Department, AccessNumberSequenceItem, Set)
     */
    public List<AccessNumberSequenceItem> get(ExemplarSequenceQueryDto exemplarSequenceQueryDto, Set<String> usedSequences) {
        List<AccessNumberSequence> defs = accessNumberSequenceLoader.getByFondAndLocation(
                exemplarSequenceQueryDto.getDocument().getFond(),
                exemplarSequenceQueryDto.getLocation());
        log.debug("Searched for access number sequence definitions by fond {} and location {}, found {} defs", exemplarSequenceQueryDto.getDocument().getFond(), exemplarSequenceQueryDto.getLocation(), defs.size());
        // Each definition yields the first free number after its last issued one; definitions with
        // no free number within the limit become null and are dropped, so the result can be
        // shorter than defs.
        List<AccessNumberSequenceItem> unusedSeqs = ListUtil.filterNulls(ListUtil.convert(defs, definition -> {
            AccessNumberSequenceItem seq = definition.createLast();
            AccessNumberSequenceItem next = seq.next();
            return getFirstUnusedSequence(
                    Objects.requireNonNull(exemplarSequenceQueryDto.getDepartment(), "Department of exemplar cannot be null"),
                    next,
                    usedSequences
            ).orElse(null);
        }));
        final String logMess = "Found {} access number sequence definitions, with {} available instances (searched by fond {} and location {})";
        // A shorter result means some definition ran out of candidates, which is logged as a
        // warning.
        if (defs.size() == unusedSeqs.size()) {
            log.debug(logMess, defs.size(), unusedSeqs.size(), exemplarSequenceQueryDto.getDocument().getFond(), exemplarSequenceQueryDto.getLocation());
        } else {
            log.warn(logMess, defs.size(), unusedSeqs.size(), exemplarSequenceQueryDto.getDocument().getFond(), exemplarSequenceQueryDto.getLocation());
        }
        return unusedSeqs;
    }

    /**
     * Returns the first free instance of an access number sequence being, bearing with in mind the {@code seq} inclusive.
     * @apiNote Some iteration limit ({@link #MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE}) needs to be applied when searching
     * @param seq the sequence instance to start searching with
     * @param usedSequences set of access numbers which have been used yet in the process of saving new exemplar(s).
     *                      We need this sequence for properly determining first unused sequence among a group of sequences sharing the same prefix and suffix
     *                      and derived from the first starting one by increment by one.
     * @return the first free instance of access number sequence being, bearing with in mind the {@code seq} inclusive
     */
    private Optional<AccessNumberSequenceItem> getFirstUnusedSequence(@NonNull Department exemplarDepartment, AccessNumberSequenceItem seq, Set<String> usedSequences) {
        // Tries at most usedSequences.size() + 10 candidates starting with seq itself, so each
        // value already taken in this save can be skipped and ten more are probed; if all are
        // taken the result is empty.
        return SequenceItem.streamWithCurrentFirst(seq)
                .limit(usedSequences.size() + MAX_ITERATIONS_FOR_SEARCH_FIRST_UNUSED_SEQUENCE)
                .filter(next -> {
                    // Values handed out earlier in the same save are not stored yet, so the search
                    // would not find them and they must be skipped here.
                    if (usedSequences.stream().anyMatch(next::isSame)) {
                        return false;
                    }
                    MapBackedParams params = MapBackedParams.build(builder -> builder
                            .set(ExemplarConstants.SearchParams.ACCESS_NUMBER, next.getValue()));
                    // With building-scope uniqueness on, a number only has to be free within the
                    // exemplar's department and its subdepartments; otherwise it must be free
                    // across all exemplars.
                    if (buildingScopeAccessNumbersUniquenessEnabled.get()) {
                        params.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(exemplarDepartment));
                    }
                    return exemplarSearchLoader.getTotalElements(params) == 0;
                })
                .findFirst();
    }

}
