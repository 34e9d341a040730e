/*
 * Objects with an enabled flag, plus a reusable Predicate that keeps only enabled items.
 */
package cz.sollania.portaro.commons.object;

import java.util.function.Predicate;

public interface Enablable {

    boolean isEnabled();
    
    class EnabledItemsFilter<E extends Enablable> implements Predicate<E> {
        
        @Override
        public boolean test(E object) {
            return object.isEnabled();
        }
    }
}
