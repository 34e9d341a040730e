/*
 * Declares the public statistics queries. All but the last take map-backed params and return one
 * of three shapes: a single count, a list of labeled counts, or labeled pairs of counts.
 */
package cz.sollania.portaro.stats.data;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.stats.model.MultipleCountsStat;
import cz.sollania.portaro.stats.model.SingleCountStat;
import cz.sollania.portaro.stats.model.ZClientStatisticsItem;

import java.util.List;

import org.springframework.data.util.Pair;

public interface PublicStatsLoader {
    MultipleCountsStat<Long> getMovementsCounts(MapBackedParams params);

    MultipleCountsStat<Long> getSearchTypesCounts(MapBackedParams params);

    MultipleCountsStat<Long> getEnterTypesCounts(MapBackedParams params);

    SingleCountStat getRegisteredReadersCount(MapBackedParams params);

    SingleCountStat getDocumentsCount(MapBackedParams params);

    SingleCountStat getNewDocumentsCount(MapBackedParams params);

    SingleCountStat getExemplarsCount(MapBackedParams params);

    SingleCountStat getLoanRealizationsCount(MapBackedParams params);

    SingleCountStat getELoanRealizationsCount(MapBackedParams params);

    /**
     * @return Key: fond Value: count of exemplaru
     */
    MultipleCountsStat<Long> getPoctyExemplaruPodleFondu(MapBackedParams params);

    /**
     * Each label carries a pair of long counts.
     */
    MultipleCountsStat<Pair<Long, Long>> getDocumentsAndExemplarsCountsByFonds(MapBackedParams params);

    /**
     * @return Key: database name Value: count of documents
     */
    MultipleCountsStat<Long> getDocumentsByDatabasesCounts(MapBackedParams params);

    /**
     * Like the fond breakdown, each label carries two long counts.
     */
    MultipleCountsStat<Pair<Long, Long>> getEntersAndLoginsCounts(MapBackedParams params);

    /**
     * The only query without params, returning a plain list of items rather than a count stat.
     */
    List<ZClientStatisticsItem> getZClientStatistics();
}
