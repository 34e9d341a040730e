/*
 * Loads overall statistics from map-backed parameters: one map of named integer figures, and six
 * labelled long counts of exemplar increases and decreases, each split by acquisition way, by fond
 * or by thematic group.
 */
package cz.sollania.portaro.stats.overall;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.stats.model.MultipleCountsStat;

import java.util.Map;

public interface OverallStatsLoader {

  Map<String, Integer> get(MapBackedParams params);

  MultipleCountsStat<Long> getExemplarIncreasesByAcqWaysStats(MapBackedParams params);

  MultipleCountsStat<Long> getExemplarIncreasesByFondsStats(MapBackedParams params);

  MultipleCountsStat<Long> getExemplarIncreasesByThematicGroupStats(MapBackedParams params);

  MultipleCountsStat<Long> getExemplarDecreasesByAcqWaysStats(MapBackedParams params);

  MultipleCountsStat<Long> getExemplarDecreasesByFondsStats(MapBackedParams params);

  MultipleCountsStat<Long> getExemplarDecreasesByThematicGroupStats(MapBackedParams params);

}
