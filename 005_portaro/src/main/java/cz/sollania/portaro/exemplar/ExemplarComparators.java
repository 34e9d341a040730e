package cz.sollania.portaro.exemplar;

import java.util.Comparator;
import java.util.List;

import org.springframework.data.domain.Sort;

/**
 * Comparators of exemplars by a single property, in the sorter form of {@link MultiPropertyExemplarComparator}.
 */
public class ExemplarComparators {

    /**
     * Ascending by signature ("A 9" before "A 10"), exemplars without one last.
     */
    public static Comparator<Exemplar> bySignature() {
        return new MultiPropertyExemplarComparator(List.of(Sort.Order.asc("signature")));
    }
}
