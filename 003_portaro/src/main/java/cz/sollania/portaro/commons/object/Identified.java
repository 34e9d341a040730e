/*
 * Marks objects that expose an id, and builds new integer ids.
 */
package cz.sollania.portaro.commons.object;

import java.util.Collection;
import java.util.Comparator;

public interface Identified<ID> {

    String PROPERTY_ID = "id";

    ID getId();

    final class Fields {
        public static final String id = PROPERTY_ID;
    }

    /**
     * Computes the maximum id plus one, e.g. ids 3 and 7 give 8. An empty collection gives 1.
     */
    static Integer getNewIntId(Collection<? extends Identified<Integer>> all) {
        return all.stream().map(Identified::getId).max(Comparator.naturalOrder()).orElse(0) + 1 ;
    }

}
