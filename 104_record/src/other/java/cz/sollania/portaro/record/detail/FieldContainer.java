/*
 * Gives any holder of an ordered field list default operations to add, remove, swap and search
 * fields by predicate. The two-predicate searches go one level deeper: they first select matching
 * direct fields, skip those that are not containers, and then match those fields' own fields.
 * Every operation works directly on the list returned by getFields, so add, remove and swap need
 * that list to be modifiable.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.util.Assert;

public interface FieldContainer<F extends Fieldable<?>> {

    List<F> getFields();

    default FieldContainer<F> add(F field) {
        getFields().add(field);
        return this;
    }

    default boolean remove(Field<?, ?> field) {
        return getFields().remove(field);
    }

    default Optional<F> getFirstField(@NonNull Predicate<? super F> matcher) {
        return getFields()
            .stream()
            .filter(matcher)
            .findFirst()
        ;
    }

    /**
     * Get first matching field in matching field
     */
    default Optional<F> getFirstField(Predicate<? super F> matcher1, Predicate<? super F> matcher2) {
        // Outer order decides the result: when two first-level fields both match, a matching child
        // of the earlier one is returned before any child of the later one.
        return getFields(matcher1)
            .stream()
            .filter(sf -> sf instanceof FieldContainer<?>)
            .flatMap(sf -> ((FieldContainer) sf).getFields(matcher2).stream())
            .findFirst()
        ;
    }

    default List<F> getFields(@NonNull Predicate<? super F> matcher) {
        return ListUtil.filter(getFields(), matcher);
    }

    /**
     * Get all matching fields in all matching fields
     */
    default List<F> getFields(Predicate<? super F> matcher1, Predicate<? super F> matcher2) {
        return getFields(matcher1)
            .stream()
            .filter(sf -> sf instanceof FieldContainer<?>)
            .flatMap(sf -> ((FieldContainer) sf).getFields(matcher2).stream())
            .toList()
        ;
    }

    default void swapFields(Field<?, ?> field1, Field<?, ?> field2) {
        var topFields = getFields();
        var field1Idx = topFields.indexOf(field1);
        var field2Idx = topFields.indexOf(field2);
        // Both fields have to be direct members; the assertions throw before Collections.swap
        // runs, so a missing field leaves the list unchanged.
        Assert.isTrue(field1Idx >= 0, String.format("Field %s is not in this record", field1));
        Assert.isTrue(field2Idx >= 0, String.format("Field %s is not in this record", field2));
        Collections.swap(topFields, field1Idx, field2Idx);
    }

}
