/*
 * Shared date formatters for record details: raw yyyyMMdd dates, unpadded day.month.year display
 * text, and ISO instants.
 */
package cz.sollania.portaro.record.detail;

import java.time.format.DateTimeFormatter;

public class RecordDetailConstants {

  public static final DateTimeFormatter RAW_LOCAL_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd");

  public static final DateTimeFormatter TEXT_LOCAL_DATE_FORMAT = DateTimeFormatter.ofPattern("d.M.yyyy");

  public static final DateTimeFormatter RAW_INSTANT_FORMAT = DateTimeFormatter.ISO_INSTANT;

}
