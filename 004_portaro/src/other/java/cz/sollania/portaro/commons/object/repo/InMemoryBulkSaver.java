/*
 * Saves a list by passing each item to the single-item saver in list order.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class InMemoryBulkSaver<MODEL> implements Saver<List<MODEL>> {

    @NonNull
    private final Saver<MODEL> saver;

    @Override
    public void save(List<MODEL> items) {
        items.forEach(saver::save);
    }

}
