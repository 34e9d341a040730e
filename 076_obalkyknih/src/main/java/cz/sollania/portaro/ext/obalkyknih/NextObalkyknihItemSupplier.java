package cz.sollania.portaro.ext.obalkyknih;

import cz.sollania.portaro.ext.obalkyknih.db.Obalkyknih;

import java.util.List;

import lombok.NonNull;

/**
 * Provides the next portion of the data to download.
 */
public interface NextObalkyknihItemSupplier {
    /**
     *
     * @param items The list to which the obalkyknih items are added.
     */
    void fillStack(@NonNull List<Obalkyknih> items);

    /**
     * Returns the recommended maximal size of given list.
     */
    int getRecommendedStackSize();
}
