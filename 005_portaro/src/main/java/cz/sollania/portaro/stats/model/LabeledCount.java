/*
 * Pairs a localized label with a non-null value of any type, one entry of a counted statistic.
 */
package cz.sollania.portaro.stats.model;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

public record LabeledCount<V>(

  @NonNull Text name,

  @NonNull V value

) {

  public static LabeledCount<Long> ofLong(@NonNull Text name, @NonNull Long value) {
    return new LabeledCount<>(name, value);
  }

}
