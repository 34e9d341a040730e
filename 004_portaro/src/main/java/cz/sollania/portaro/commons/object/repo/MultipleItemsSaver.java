/*
 * Saves a list by passing its items one at a time, in iteration order, to a single-item saver, and
 * logs each attempt. When an item fails, the loop either stops by rethrowing or, when
 * continueIfException is set, logs the failure and goes on so that later items are still saved.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class MultipleItemsSaver<E extends List<I>, I> implements Saver<E> {

    @NonNull
    private final Saver<I> singleItemSaver;

    private final boolean continueIfException;

    @Override
    public void save(E list) {
        for (var it = list.iterator(); it.hasNext();) {
            var obj = it.next();
            try {
                log.info("Saving list item {} by {}", obj, singleItemSaver.getClass().getSimpleName());
                singleItemSaver.save(obj);
            } catch (Throwable t) {
                if (continueIfException) {
                    log.error("Error while saving item {} in list", obj);
                } else {
                    // Runtime exceptions are rethrown as they are, while checked throwables and
                    // errors are wrapped, so save needs no throws clause.
                    throw t instanceof RuntimeException re ? re : new RuntimeException(t);
                }
            }
        }
    }
}
