package cz.sollania.portaro.exemplar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Sorts exemplar lists: plain exemplars first, then bindings, then issues; each group by its own
 * comparator (configured sort properties).
 */
@RequiredArgsConstructor
public class ExemplarListSorter {

    @NonNull private final Comparator<Exemplar> exemplarComparator;
    @NonNull private final Comparator<Exemplar> bindingComparator;
    @NonNull private final Comparator<Exemplar> issueComparator;

    public <E extends Exemplar> List<E> sort(@NonNull List<E> exemplars) {
        List<E> sorted = new ArrayList<>(exemplars.size());
        sorted.addAll(sortedOfType(exemplars, ExemplarType.EXEMPLAR, exemplarComparator));
        sorted.addAll(sortedOfType(exemplars, ExemplarType.BINDING, bindingComparator));
        sorted.addAll(sortedOfType(exemplars, ExemplarType.ISSUE, issueComparator));
        return sorted;
    }

    private <E extends Exemplar> List<E> sortedOfType(List<E> exemplars, ExemplarType type, Comparator<Exemplar> comparator) {
        // A missing type counts as a plain exemplar.
        return exemplars.stream()
                .filter(e -> (e.getType() == null ? ExemplarType.EXEMPLAR : e.getType()) == type)
                .sorted(comparator)
                .toList();
    }
}
