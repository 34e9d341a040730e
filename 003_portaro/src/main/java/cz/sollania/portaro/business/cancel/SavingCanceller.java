/*
 * Cancels by persisting the object through the saver exactly as it is given, with no checks of its
 * own.
 */
package cz.sollania.portaro.business.cancel;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SavingCanceller<E> implements Canceller<E> {

    @NonNull private final Saver<E, ?> saver;

    @Override public void cancel(@NonNull E command) {
        saver.save(command);
    }

}
