package cz.sollania.portaro.commons.object.repo;

import java.util.Collection;

import lombok.NonNull;

/**
 * Defines default value for the list.
 *
 * @param <E> type of the default value
 */
public interface DefaultResolver<E> {

    /**
     * @param list the source list, see like thrown exception for required properties
     * @return the selected item
     * @throws EmptySourceForResolveDefaultException if list to resolve from is empty
     */
    @NonNull
    E resolveDefault(Collection<? extends E> list) throws EmptySourceForResolveDefaultException;

    /**
     * A data access error, so it can be caught together with other repository failures.
     */
    class EmptySourceForResolveDefaultException extends DataAccessException {

        public EmptySourceForResolveDefaultException() {
            // The fixed description names the input list as the data that was accessed.
            super("Input list for resolving default is empty", "input list for resolve default");
        }
    }
}
