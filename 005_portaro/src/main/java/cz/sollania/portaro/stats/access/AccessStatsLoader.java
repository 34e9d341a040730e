/*
 * Source of session-access counts, each returned as labeled counts grouped by one attribute.
 */
package cz.sollania.portaro.stats.access;

import cz.sollania.portaro.stats.model.MultipleCountsStat;

public interface AccessStatsLoader {
    MultipleCountsStat<Long> getUserAgentsCounts();

    MultipleCountsStat<Long> getIpAddressesCounts();

    MultipleCountsStat<Long> getLoggedUsersCounts();

    MultipleCountsStat<Long> getDaysCounts();
}
