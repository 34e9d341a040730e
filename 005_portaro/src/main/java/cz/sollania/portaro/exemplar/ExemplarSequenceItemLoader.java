package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.sequence.SequenceItem;

import java.util.List;
import java.util.Set;

/**
 * Proposes the next free values of exemplar identifier sequences (access numbers, signatures),
 * skipping the values in usedSequences (already handed out in the same request).
 */
public interface ExemplarSequenceItemLoader<E extends SequenceItem> {

    List<E> get(ExemplarSequenceQueryDto exemplarSequenceQueryDto, Set<String> usedSequences);

    default List<E> get(ExemplarSequenceQueryDto exemplarSequenceQueryDto) {
        return get(exemplarSequenceQueryDto, Set.of());
    }

}
