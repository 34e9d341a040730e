package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.util.SorterStringBuilder;
import cz.sollania.portaro.finance.Price;

import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.domain.Sort;

/**
 * Compares exemplars by a list of properties (from the sort settings), each ascending or
 * descending; nulls last. Text values are compared in their sorter form, so "A 10" comes after
 * "A 9"; prices by their amount, codebook values by their order, else id. A property that the
 * compared exemplars lack (the holder or availability of a plain, not viewable exemplar) is skipped.
 */
@RequiredArgsConstructor
public class MultiPropertyExemplarComparator implements Comparator<Exemplar> {

    @NonNull private final List<Sort.Order> orders;

    @Override
    public int compare(Exemplar e1, Exemplar e2) {
        BeanWrapperImpl w1 = new BeanWrapperImpl(e1);
        BeanWrapperImpl w2 = new BeanWrapperImpl(e2);
        for (Sort.Order order : orders) {
            if (!w1.isReadableProperty(order.getProperty()) || !w2.isReadableProperty(order.getProperty())) {
                continue;
            }
            int result = compareValues(comparable(w1.getPropertyValue(order.getProperty())), comparable(w2.getPropertyValue(order.getProperty())), order.isAscending());
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Comparable v1, Comparable v2, boolean ascending) {
        if (v1 == null || v2 == null) {
            // nulls stay last in a descending order too
            return v1 == v2 ? 0 : (v1 == null ? 1 : -1);
        }
        int result = v1.getClass().equals(v2.getClass()) ? v1.compareTo(v2) : v1.toString().compareTo(v2.toString());
        return ascending ? result : -result;
    }

    @SuppressWarnings("rawtypes")
    private static Comparable comparable(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String s) {
            return SorterStringBuilder.parseAndBuild(s);
        }
        if (value instanceof Price p) {
            return p.amount();
        }
        if (value instanceof Ordered o && o.getOrder() != null) {
            return o.getOrder();
        }
        if (value instanceof Identified<?> i && i.getId() instanceof Comparable c) {
            return c;
        }
        if (value instanceof Comparable c) {
            return c;
        }
        return value instanceof Labeled l ? l.getText().toString() : value.toString();
    }
}
