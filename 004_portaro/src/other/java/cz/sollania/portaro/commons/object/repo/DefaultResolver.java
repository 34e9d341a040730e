/*
 * Chooses one default item from a collection, declaring the nested
 * EmptySourceForResolveDefaultException, a DataAccessException with a fixed message, for empty
 * input.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.Collection;

public interface DefaultResolver<E> {

    E resolveDefault(Collection<? extends E> items) throws EmptySourceForResolveDefaultException;

    class EmptySourceForResolveDefaultException extends DataAccessException {

        public EmptySourceForResolveDefaultException() {
            super("Input list for resolving default is empty", "input list for resolve default");
        }
    }
}
