/*
 * Wraps a single integer count, and zero() gives the empty value.
 */
package cz.sollania.portaro.stats.model;

import lombok.Value;

@Value
public class SingleCountStat {

  int count;

  public static SingleCountStat zero() {
    return new SingleCountStat(0);
  }
}
