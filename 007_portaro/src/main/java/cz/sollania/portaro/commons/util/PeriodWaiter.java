/*
 * Keeps successive sleepUntilNextTick calls at least one period apart, optionally stretched by a
 * random extra below plusMaxRandom. The only mutable state is the time of the last tick.
 */
package cz.sollania.portaro.commons.util;

import java.time.Duration;
import java.util.Optional;

public class PeriodWaiter {

  /**
   * Zero means the first call never sleeps, because the time elapsed since the epoch exceeds any
   * realistic period.
   */
  private long lastLoadTime = 0;

  private final Duration perioda;

  private final Optional<Duration> plusMaxRandom;

  public PeriodWaiter(Duration perioda) {
    this.perioda = perioda;
    this.plusMaxRandom = Optional.empty();
  }

  public PeriodWaiter(Duration perioda, Duration plusMaxRandom) {
    this.perioda = perioda;
    this.plusMaxRandom = Optional.of(plusMaxRandom);
  }

  public static void quietSleep(Duration duration) {
    try {
      Thread.sleep(duration.toMillis());
    } catch (InterruptedException ex) {
      throw new RuntimeException(ex);
    }
  }

  public void sleepUntilNextTick() {
    var skutecnaPerioda = computePeriod();
    if (System.currentTimeMillis() - lastLoadTime < skutecnaPerioda) {
      // The period is computed once per call, so the random extra stays fixed for this tick.
      // Example: period 1000 ms with the last tick 300 ms ago sleeps 700 ms.
      quietSleep(Duration.ofMillis(skutecnaPerioda - (System.currentTimeMillis() - lastLoadTime)));
    }
    lastLoadTime = System.currentTimeMillis();
  }

  private long computePeriod() {
    var periodaMillis = perioda.toMillis();
    // Math.random is below 1, so the extra is under the maximum. Example: 1 s plus up to 500 ms
    // gives 1000 to 1499 ms.
    return plusMaxRandom.map(duration -> periodaMillis + (int) (Math.random() * duration.toMillis())).orElse(periodaMillis);
  }
}
