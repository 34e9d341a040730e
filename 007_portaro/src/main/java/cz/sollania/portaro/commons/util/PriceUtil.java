package cz.sollania.portaro.commons.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

import lombok.NonNull;

/**
 * Multiplying by 100 assumes two minor units per major unit.
 */
public class PriceUtil {

  /**
   * Vrátí částku jako celé číslo (nejmenší jednotky měn, tedy haléře, centy atd.), jakákoli zbylá částka je oříznuta (zaokrouhlena směrem k nule); nenastane
   * {@link ArithmeticException}
   */
  public static Integer toMinorUnitsInteger(@NonNull BigDecimal amount) {
    // intValue takes the low bits, so amounts above about 21 million major units overflow without
    // an exception. RoundingMode.DOWN turns -1.239 into -123.
    return amount.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN).intValue();
  }

  /**
   * Vrátí částku jako celé číslo (nejmenší jednotky měn, tedy haléře, centy atd.), jakákoli zbylá částka je oříznuta (zaokrouhlena směrem k nule); nenastane
   * {@link ArithmeticException}
   */
  public static Long toMinorUnitsLong(@NonNull BigDecimal amount) {
    // longValue likewise wraps rather than throws when the value is out of range.
    return amount.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN).longValue();
  }

  /**
   * Vrátí částku jako celé číslo (nejmenší jednotky měn, tedy haléře, centy atd.)
   */
  public static BigInteger toMinorUnitsBigInteger(@NonNull BigDecimal amount) {
    return amount.multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.DOWN).toBigInteger();
  }
}
