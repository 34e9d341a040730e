/*
 * Objects with a deleted flag, plus a helper that keeps only the entries not deleted.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

public interface DeletionAware {
    
    boolean isDeleted();

    static <E extends DeletionAware> List<E> filterNotDeleted(List<E> all) {
        return ListUtil.filter(all, tender -> !tender.isDeleted());
    }
}
