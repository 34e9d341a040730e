/*
 * Contract for moving items read from a Provider into a Saver.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.Saver;

public interface Transferer<E> {

    void transfer(Provider<E> from, Saver<E> to);

}
