package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.volume.Volume;
import cz.sollania.portaro.record.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads exemplars (kat1_5) by id and by document.
 */
public interface ExemplarLoader extends IdAndIdsLoadable<Exemplar, Integer> {

    /**
     * Passed as departments to {@link #getAllByVolume}: no department restriction. Compared by
     * identity, so an empty list of departments still means none.
     */
    List<Department> ALL_DEPARTMENTS = Collections.unmodifiableList(new ArrayList<>());

    /**
     * Exemplars (issues) of the volume held by any of the departments, not discarded.
     */
    List<Exemplar> getAllByVolume(Volume volume, List<Department> departments);

    /**
     * Issues bound in the binding: issues of the same record whose volume has the binding's
     * bundled volume number and year, not discarded on their own; empty when the binding has neither.
     */
    List<Exemplar> getAllByBundle(Exemplar binding);

    /**
     * Signatures of all exemplars of the document which have one, in exemplar order; the returned
     * list is mutable.
     */
    List<String> getAllNonNullSignaturesByDocument(Record document);

}
