/*
 * Monthly search figures for one server connection, with success and used-record shares as whole
 * percents of all searches.
 */
package cz.sollania.portaro.stats.model;

import lombok.Value;

@Value
public class ZClientStatisticsItem {

  int year;

  int month;

  String serverConnectionString;

  int searchCount;

  int successSearchCount;

  int usedRecordsCount;

  public int getSuccessSearchPercentageCount() {
    // With 3 of 8 searches successful, 300 / 8 = 37.5, which rounds to 38.
    return (int) Math.round((double) (100 * successSearchCount) / searchCount);
  }

  public int getUsedRecordsPercentageCount() {
    return (int) Math.round((double) (100 * usedRecordsCount) / searchCount);
  }

}
