/*
 * Collects the per-item outcomes of one synchronization run, and can join several such runs into
 * one.
 */
package cz.sollania.portaro.ext.synchronizer.result;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;

public record BulkSyncResult<E>(@NonNull List<ItemSyncResult<E, ?>> items) {

    /**
     * Concatenates each result's item list in the collection's iteration order.
     */
    public static <E> BulkSyncResult<E> ofMerged(@NonNull Collection<? extends BulkSyncResult<E>> results){
        return new BulkSyncResult<>(ListUtil.flattenList(results, BulkSyncResult::items));
    }

    @Override
    public String toString() {
        List<String> allReports = ListUtil.convert(items, ItemSyncResult::toString);
        return allReports.toString();
    }
}
