package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.record.Record;

import java.util.List;

/**
 * Loads exemplars (kat1_5) by id and by document.
 */
public interface ExemplarLoader extends IdAndIdsLoadable<Exemplar, Integer> {

    /**
     * Signatures of all exemplars of the document which have one, in exemplar order; the returned
     * list is mutable.
     */
    List<String> getAllNonNullSignaturesByDocument(Record document);

}
