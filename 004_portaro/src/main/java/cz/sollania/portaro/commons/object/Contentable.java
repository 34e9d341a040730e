/*
 * Objects that report emptiness, with a null-tolerant check and a ready-made filter.
 */
package cz.sollania.portaro.commons.object;

import java.util.function.Predicate;

import org.springframework.lang.Nullable;

public interface Contentable {

    static boolean isNullOrEmpty(@Nullable Contentable object) {
        return object == null || object.isEmpty();
    }
    
    boolean isEmpty();

    /**
     * Calls isEmpty directly, so unlike isNullOrEmpty it needs non-null elements.
     */
    Predicate<Contentable> NOT_EMPTY_FILTER = contentable -> !contentable.isEmpty();

}
