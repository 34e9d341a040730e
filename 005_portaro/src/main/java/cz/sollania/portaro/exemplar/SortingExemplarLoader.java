/*
 * Decorates another ExemplarLoader: each list of exemplars it returns is passed through the
 * exemplar list sorter. Single exemplars and signature lists are returned as the target gives
 * them.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Exemplar loader returning lists sorted by the exemplar list sorter; single loads go straight to
 * the target.
 */
@RequiredArgsConstructor
public class SortingExemplarLoader implements ExemplarLoader {

    @NonNull private final ExemplarLoader target;
    @NonNull private final ExemplarListSorter exemplarListSorter;

    @Override
    public Exemplar getById(@NonNull Integer id) {
        // A single exemplar needs no sorting.
        return target.getById(id);
    }

    @Override
    public List<Exemplar> getAllByIds(@NonNull List<Integer> ids) {
        // The sorter's order replaces whatever order the target returned, including the order of
        // the given ids.
        return exemplarListSorter.sort(target.getAllByIds(ids));
    }

    @Override
    public List<String> getAllNonNullSignaturesByDocument(Record document) {
        // Signatures are strings, not exemplars, so they keep the target's exemplar order
        // unsorted.
        return target.getAllNonNullSignaturesByDocument(document);
    }

    @Override
    public List<Exemplar> getAllByVolume(Volume volume, List<Department> departments) {
        return exemplarListSorter.sort(target.getAllByVolume(volume, departments));
    }

    @Override
    public List<Exemplar> getAllByBundle(Exemplar binding) {
        return exemplarListSorter.sort(target.getAllByBundle(binding));
    }
}
