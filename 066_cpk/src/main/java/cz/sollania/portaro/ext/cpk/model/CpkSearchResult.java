/*
 * Converted search result with the response's total count and its mapped records.
 */
package cz.sollania.portaro.ext.cpk.model;

import java.util.List;

import lombok.NonNull;

public record CpkSearchResult(
  @NonNull Long resultCount,
  @NonNull List<@NonNull CpkRecord> records
) {
}
