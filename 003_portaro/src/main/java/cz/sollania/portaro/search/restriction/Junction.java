package cz.sollania.portaro.search.restriction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.NonNull;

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
        this.items = new ArrayList<>(items);
    }

    public List<Restriction<? extends FIELD>> getItems() {
        return items;
    }

    public Junction<FIELD> add(@NonNull Restriction<? extends FIELD> item) {
        items.add(item);
        return this;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && items.equals(((Junction<?>) o).items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), items);
    }
}
