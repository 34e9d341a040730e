/*
 * Orders elements by where their ID sits in an explicit list of IDs, with the converter turning
 * each element into the ID that is looked up. Elements whose ID is not in the list sort after
 * every listed one, and they tie with one another. The factories pick the converter: the item's
 * ID, its RID, or the element itself.
 */
package cz.sollania.portaro.commons.util;

import cz.sollania.portaro.commons.convert.ItemToIdConverter;
import cz.sollania.portaro.commons.convert.ItemToRidConverter;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.RIdentified;

import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class ComparatorForExplicitIdSorting<E, ID> implements Comparator<E> {

    @NonNull
    private final List<ID> sortRule;

    @NonNull
    private final Converter<E, ID> objectToIdConverter;

    public static <E extends Identified<ID>, ID> ComparatorForExplicitIdSorting<E, ID> forIdentified(List<ID> sortRule) {
        return new ComparatorForExplicitIdSorting<>(sortRule, new ItemToIdConverter<>());
    }

    public static <E extends RIdentified<ID>, ID> ComparatorForExplicitIdSorting<E, ID> forRIdentified(List<ID> sortRule) {
        return new ComparatorForExplicitIdSorting<>(sortRule, new ItemToRidConverter<>());
    }

    public static <E> ComparatorForExplicitIdSorting<E, E> forIdentity(List<E> sortRule) {
        return new ComparatorForExplicitIdSorting<>(sortRule, e -> e);
    }

    @Override
    public int compare(E o1, E o2) {
        final Integer i1 = getPriority(o1);
        final Integer i2 = getPriority(o2);
        // Comparing the boxed values, rather than subtracting them, avoids overflow when a
        // priority is Integer.MAX_VALUE.
        return i1.compareTo(i2);
    }

    protected int getPriority(E object) {
        // indexOf scans the rule with equals, so each call is linear in its length, and a repeated
        // ID takes its first position; with the rule [7, 3], ID 3 gets 1 and ID 9 gets
        // Integer.MAX_VALUE.
        final int index = sortRule.indexOf(itemToId(object));
        return index >= 0 ? index : Integer.MAX_VALUE;
    }

    @SuppressWarnings("unchecked")
    protected ID itemToId(E object) {
        return (ID) objectToIdConverter.convert(object);
    }

}
