/*
 * Null-tolerant checks and defaults for boxed and primitive numbers, where null and zero are
 * mostly treated the same way.
 */
package cz.sollania.portaro.commons.util;

import java.util.Optional;

public class NumberUtil {

    public static boolean isNullOrZero(Integer number) {
        return number == null || number == 0;
    }

    public static boolean isNullOrZeroOrNegative(Integer number) {
        return isNullOrZero(number) || number < 0;
    }

    /**
     * Compares longValue, which drops any fraction, so a Double of 0.9 counts as not positive.
     */
    public static boolean isPositive(Number number) {
        return number != null && number.longValue() > 0;
    }

    /**
     * Null and zero both give 0. Any other value is unboxed unchanged.
     */
    public static int zeroIfNull(Integer number) {
        if (isNullOrZero(number)) {
            return 0;
        } else {
            return number;
        }
    }

    public static Optional<Integer> optionalNotNullOrZero(Integer number) {
        if (isNullOrZero(number)) {
            return Optional.empty();
        } else {
            return Optional.of(number);
        }
    }

    /**
     * NUMBER is known only as a Number here, so this calls the Number overload of isNullOrZero. A
     * Double of 0.5 has longValue 0 and is therefore returned as null.
     */
    public static <NUMBER extends Number> NUMBER nullIfZero(NUMBER number) {
        if (isNullOrZero(number)) {
            return null;
        } else {
            return number;
        }
    }

    /**
     * An Integer argument picks the Integer overload above. Every other Number type lands here and
     * is tested by its truncated long value.
     */
    public static boolean isNullOrZero(Number number) {
        return number == null || number.longValue() == 0;
    }

    /**
     * Zero is kept as a valid value here; defaultIfNegativeOrZero below replaces it too.
     */
    public static int defaultIfNegative(int number, int defaultValue) {
        return number < 0 ? defaultValue : number;
    }

    public static int defaultIfNegativeOrZero(int number, int defaultValue) {
        return number <= 0 ? defaultValue : number;
    }
}
