/*
 * Collects values added one at a time in an internal list and returns that same list from getAll,
 * so later additions show through to earlier callers.
 */
package cz.sollania.portaro.commons.object;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class AddableAllValuesProvider<E> implements AllValuesProvider<E> {
    
    @NonNull
    private final List<E> list = new ArrayList<>();

    @Override
    public List<E> getAll() {
        return list;
    }

    /**
     * Returns this for chaining, e.g. new AddableAllValuesProvider<String>().add("a").add("b")
     * holds [a, b].
     */
    public AddableAllValuesProvider<E> add(@NonNull E item){
        list.add(item);
        return this;
    }
}
