/*
 * Keeps the ordered, mutable list of child restrictions that Conjunction and Disjunction share;
 * the subclasses differ only in meaning and toString. Every adder returns this, so a restriction
 * can be built by chaining calls. Each conditional adder returns this unchanged when its condition
 * fails.
 */
package cz.sollania.portaro.search.restriction;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Restriction joining its items (AND for {@link Conjunction}, OR for {@link Disjunction}).
 */
public abstract class Junction<FIELD> implements Restriction<FIELD> {

    @NonNull
    private final List<Restriction<? extends FIELD>> items;

    protected Junction() {
        this(new ArrayList<>());
    }

    protected Junction(@NonNull List<? extends Restriction<? extends FIELD>> items) {
        // Copies the given list, so later changes to the caller's list don't reach this junction.
        // It also lets add work when the argument is immutable, e.g. a list from Stream.toList.
        this.items = new ArrayList<>(items);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this junction and its
     * equality.
     */
    public List<Restriction<? extends FIELD>> getItems() {
        return items;
    }

    /**
     * Items keep the order they were added in, and duplicates are kept.
     */
    public Junction<FIELD> add(@NonNull Restriction<? extends FIELD> item) {
        items.add(item);
        return this;
    }

    public Junction<FIELD> addAll(@NonNull Collection<? extends Restriction<? extends FIELD>> newItems) {
        items.addAll(newItems);
        return this;
    }

    public Junction<FIELD> addTerm(@NonNull FIELD field, @NonNull SearchMatcher matcher) {
        return add(new Term<>(field, matcher));
    }

    public Junction<FIELD> addIfNotNull(@Nullable Restriction<? extends FIELD> item) {
        return item != null ? add(item) : this;
    }

    public Junction<FIELD> addIf(boolean condition, @NonNull Restriction<? extends FIELD> item) {
        return condition ? add(item) : this;
    }

    /**
     * The item is created only when the condition holds.
     */
    public Junction<FIELD> addIf(boolean condition, @NonNull Supplier<? extends Restriction<? extends FIELD>> itemSupplier) {
        return condition ? add(itemSupplier.get()) : this;
    }

    /**
     * Adds the restriction made from the param value when the param is set (not null).
     */
    public <E> Junction<FIELD> addIfHas(@NonNull MapBackedParams params, @NonNull Property<E> property, @NonNull Function<E, ? extends Restriction<? extends FIELD>> restrictionFactory) {
        // restrictionFactory runs only for a param that hasNotNull accepts, so it does not get a
        // null value.
        return params.hasNotNull(property) ? add(restrictionFactory.apply(params.get(property))) : this;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to a junction of the exact same class with equal items in the same order. So
        // a Conjunction and a Disjunction of the same items differ, as do [a, b] and [b, a].
        return o != null && o.getClass() == getClass() && items.equals(((Junction<?>) o).items);
    }

    @Override
    public int hashCode() {
        // Hashes the class with the items, matching what equals compares.
        return Objects.hash(getClass(), items);
    }
}
