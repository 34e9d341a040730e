/*
 * Declares the public statistics queries. All but getZClientStatistics take MapBackedParams and
 * return either a single count or labeled counts in a MultipleCountsStat, while
 * getZClientStatistics returns a plain list of items.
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

    SingleCountStat getExemplarsCount(MapBackedParams params);

    SingleCountStat getLoanRealizationsCount(MapBackedParams params);

    SingleCountStat getELoanRealizationsCount(MapBackedParams params);

    MultipleCountsStat<Long> getPoctyExemplaruPodleFondu(MapBackedParams params);

    /**
     * Each label carries a pair of counts; when the stat is built with ofLongPairs, getSum adds
     * both halves separately.
     */
    MultipleCountsStat<Pair<Long, Long>> getDocumentsAndExemplarsCountsByFonds(MapBackedParams params);

    MultipleCountsStat<Long> getDocumentsByDatabasesCounts(MapBackedParams params);

    MultipleCountsStat<Pair<Long, Long>> getEntersAndLoginsCounts(MapBackedParams params);

    /**
     * The only query that takes no parameters, and the only one that returns a list instead of a
     * stat object.
     */
    List<ZClientStatisticsItem> getZClientStatistics();

}
