/*
 * Answers fond-hierarchy queries by walking id relation maps from FondRelationsMapProvider, each
 * query inside the read-only TransactionTemplate. A query picks one map, fetches it once, and
 * follows its keys transitively from the reference fond, loading every reached id through
 * fondLoader. The result lists the reference fond first, then whatever was reached. Full listings
 * come straight from allFondsProvider, optionally ordered by FondHierarchicalSorter.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.hierarchy.InheritanceLoader;

import java.beans.ConstructorProperties;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.transaction.support.TransactionTemplate;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"fondLoader", "allFondsProvider", "readonlyTransactionTemplate", "fondRelationsMapProvider"}))
public class FondInheritanceLoader implements InheritanceLoader<Fond>, InclusionLoader<Fond> {

    @NonNull
    private final ByIdOptLoadable<Fond, Integer> fondLoader;
    @NonNull
    private final AllValuesProvider<Fond> allFondsProvider;
    @NonNull
    private final TransactionTemplate readonlyTransactionTemplate;
    @NonNull
    private final FondRelationsMapProvider fondRelationsMapProvider;

    @Override
    public List<Fond> getAll() {
        return readonlyTransactionTemplate.execute(status -> allFondsProvider.getAll());
    }

    @Override
    public List<Fond> getAllHierarchicallySorted() {
        // getAll opens and closes its own transaction, so the sort runs after it ends, on the
        // already loaded list.
        return FondHierarchicalSorter.sortHierarchically(getAll());
    }

    @Override
    public List<Fond> getThisAndChildren(Fond refNode) {
        // This method and the three after it differ only in which provider method supplies the
        // relations map; the traversal is the same.
        return readonlyTransactionTemplate.execute(status -> getThisAndOtherByRelationsMap(fondRelationsMapProvider.relationsMapWhereKeyParentFondId(), refNode));
    }

    @Override
    public List<Fond> getThisAndAncestors(Fond refNode) {
        return readonlyTransactionTemplate.execute(status -> getThisAndOtherByRelationsMap(fondRelationsMapProvider.relationsMapWhereKeyFondId(), refNode));
    }

    @Override
    public List<Fond> getThisAndIncludedAndChildren(Fond refNode) {
        return readonlyTransactionTemplate.execute(status -> getThisAndOtherByRelationsMap(fondRelationsMapProvider.relationsMapWithInclusionsWhereParentOrFondIdKey(), refNode));
    }

    @Override
    public List<Fond> getThisAndIncludersAndAncestors(Fond refNode) {
        return readonlyTransactionTemplate.execute(status -> getThisAndOtherByRelationsMap(fondRelationsMapProvider.relationsMapWithInclusionsWhereIncludedFondIdKey(), refNode));
    }

    @NonNull
    private List<Fond> getThisAndOtherByRelationsMap(@NonNull Provider<Map<Integer, Set<Integer>>> relationsMapParentFondIdAsKeyProvider,
                                                     Fond refNode) {
        Objects.requireNonNull(relationsMapParentFondIdAsKeyProvider);

        // The map is fetched once here, so the whole walk for this query sees a single snapshot.
        Map<Integer, Set<Integer>> relationsMap = relationsMapParentFondIdAsKeyProvider.get();
        // Fonds after refNode follow HashSet iteration order, so they come in no defined order.
        // distinct, using Fond.equals by id, drops refNode if a cycle leads back to it.
        return Stream.concat(
                Stream.of(refNode),
                Stream.of(refNode).flatMap(fond -> getAllByRelationsMap(fond, relationsMap).stream())
        ).distinct().toList();
    }

    private Set<Fond> getAllByRelationsMap(Fond fond, Map<Integer, Set<Integer>> relationsMap) {
        Set<Fond> all = new HashSet<>();
        loadAllByRelationsMap(all, fond, relationsMap);
        return all;
    }

    // Depth-first walk; ids the loader cannot find are skipped along with everything beneath them.
    // A fond already accumulated is not descended again, so a cycle in the map ends.
    private void loadAllByRelationsMap(Set<Fond> accumulator, Fond fond, Map<Integer, Set<Integer>> relationsMap) {
        // An id that is not a key in the map has no further relations and ends that branch.
        if (relationsMap.containsKey(fond.getId())) {
            relationsMap.get(fond.getId()).forEach(child -> {
                fondLoader.findById(child).ifPresent(childFond -> {
                    if (accumulator.add(childFond)) {
                        loadAllByRelationsMap(accumulator, childFond, relationsMap);
                    }
                });
            });
        }
    }

}
