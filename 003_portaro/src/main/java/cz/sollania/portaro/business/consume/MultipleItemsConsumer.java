/*
 * Saves each element of a list one by one through a single-item saver, logging every attempt. The
 * flag decides whether a failing item stops the loop or is logged and skipped.
 */
package cz.sollania.portaro.business.consume;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class MultipleItemsConsumer<E extends List<I>, I> implements Consumer<E> {

    @NonNull
    private final Saver<I, ?> singleItemSaver;

    private final boolean continueIfException;

    @Override public void accept(E list) {
        for (final I obj : list) {
            try {
                log.info("Saving list item {} by {}", obj, singleItemSaver.getClass().getSimpleName());
                singleItemSaver.save(obj);
            } catch (final Throwable t) {
                if (continueIfException) {
                    log.error("Error while saving item {} in list", obj);
                } else {
                    // Runtime exceptions propagate as they are, and any other throwable, including
                    // errors, is wrapped in a RuntimeException. Items after the failing one are
                    // not saved.
                    throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
                }
            }
        }
    }

}
