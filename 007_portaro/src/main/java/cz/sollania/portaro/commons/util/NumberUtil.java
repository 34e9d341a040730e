package cz.sollania.portaro.commons.util;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.NonNull;

public class NumberUtil {

    /**
     * Requires given Number to be an integer.
     * @return given Number
     */
    public static <N extends Number> N requireInteger(N n, Supplier<String> errorMessage) {
        if (!isInteger(n)) {
            throw new IllegalArgumentException(errorMessage.get());
        }

        return n;
    }

    /**
     * Requires given Number to be a positive.
     * @return given Number
     */
    public static <N extends Number> N requirePositive(N n, Supplier<String> errorMessage) {
        if (!isPositive(n)) {
            throw new IllegalArgumentException(errorMessage.get());
        }

        return n;
    }

    /**
     * Requires given Number to be a positive or zero.
     * @return given Number
     */
    public static <N extends Number> N requirePositiveOrZero(@NonNull N n, Supplier<String> errorMessage) {
        // Unlike the other require methods, null is rejected by the @NonNull check before the
        // predicate runs.
        if (!isPositiveOrZero(n)) {
            throw new IllegalArgumentException(errorMessage.get());
        }

        return n;
    }

    /**
     * Requires given Number to be a negative.
     * @return given Number
     */
    public static <N extends Number> N requireNegative(N n, Supplier<String> errorMessage) {
        if (!isNegative(n)) {
            throw new IllegalArgumentException(errorMessage.get());
        }

        return n;
    }

    /**
     * Requires given Number to be a zero.
     * @return given Number
     */
    public static <N extends Number> N requireZero(N n, String variableName) {
        // Only BigDecimal is accepted here; any other Number type throws, even when its value is
        // zero.
        if (n instanceof BigDecimal bd) {
            if (isZero(bd)) {
                return n;
            } else {
                throw new IllegalArgumentException("Number '%s' should be zero, but is %s".formatted(variableName, n));
            }
        } else {
            throw new IllegalArgumentException("Unsupported number type: %s".formatted(n.getClass().getName()));
        }
    }

    /**
     * Returns {@code true} if given number is zero.
     */
    public static boolean isZero(@NonNull Number n) {
        return switch (n) {
            // compareTo ignores scale, so 0.00 counts as zero; equals would treat 0.00 and 0 as
            // different.
            case BigDecimal bd -> bd.compareTo(BigDecimal.ZERO) == 0;
            case Integer i -> i == 0;
            case Long l -> l == 0;
            case Double d -> d == 0d;
            case Float f -> f == 0f;
            default -> throw new IllegalArgumentException("Unsupported number type: %s".formatted(n.getClass().getName()));
        };
    }

    /**
     * Returns true if given Number could be considered as an integer
     */
    public static boolean isInteger(@NonNull Number n) {
        return switch (n) {
            case Integer i -> true;
            case Long l -> true;
            // Uses the floating remainder, so NaN gives false and infinities give false, while 3.0
            // % 1 == 0 counts as integer.
            case Double d -> d % 1 == 0;
            case Float f -> f % 1 == 0f;
            // A non-positive scale is always integral; otherwise trailing zeros are stripped
            // first, so 2.500 has scale 3 but 2.000 strips to 2 with scale 0 and counts as
            // integer.
            case BigDecimal bd -> bd.scale() <= 0 ||
                    bd.stripTrailingZeros().scale() <= 0;
            default -> throw new IllegalArgumentException("Unsupported number type: %s".formatted(n.getClass().getName()));
        };
    }

    public static boolean isEqual(@NonNull BigDecimal n1, @NonNull BigDecimal n2) {
        return n1.compareTo(n2) == 0;
    }

    public static boolean isZero(@NonNull BigDecimal n) {
        return n.signum() == 0;
    }

    public static boolean isNotZero(@NonNull BigDecimal n) {
        return !isZero(n);
    }

    public static boolean isNullOrZero(Integer n) {
        return n == null || n == 0;
    }

    public static boolean isNullOrZeroOrNegative(Integer n) {
        // When n is null, isNullOrZero short-circuits, so the unboxing in n < 0 never runs on
        // null.
        return isNullOrZero(n) || n < 0;
    }

    public static boolean isPositive(Number n) {
        return switch (n) {
            case null -> false;
            case BigDecimal bd -> bd.signum() > 0;
            case Integer i -> i > 0;
            case Long l -> l > 0;
            case Double d -> d > 0d;
            case Float f -> f > 0f;
            default -> throw new IllegalArgumentException("Unsupported number type: %s".formatted(n.getClass().getName()));
        };
    }

    public static boolean isNegative(Number n) {
        return switch (n) {
            case null -> false;
            case BigDecimal bd -> bd.signum() < 0;
            case Integer i -> i < 0;
            case Long l -> l < 0;
            case Double d -> d < 0d;
            case Float f -> f < 0f;
            default -> throw new IllegalArgumentException("Unsupported number type: %s".formatted(n.getClass().getName()));
        };
    }

    public static boolean isPositiveOrZero(Number n) {
        if (n == null) {
            return false;
        }

        // The null check above is required because isZero throws on null, while isPositive returns
        // false for it.
        return isPositive(n) || isZero(n);
    }

    public static boolean isLt(BigDecimal n, BigDecimal compared) {
        return n.compareTo(compared) < 0;
    }

    public static boolean isGt(BigDecimal n, BigDecimal compared) {
        return n.compareTo(compared) > 0;
    }

    public static boolean isLtEq(BigDecimal n, BigDecimal compared) {
        return n.compareTo(compared) <= 0;
    }

    public static boolean isGtEq(BigDecimal n, BigDecimal compared) {
        return n.compareTo(compared) >= 0;
    }

    /**
     * @return given Integer or zero (if given Integer is null)
     */
    public static int zeroIfNull(Integer n) {
        // A zero input also returns 0, so the result equals n for every non-null value.
        if (isNullOrZero(n)) {
            return 0;
        }

        return n;
    }

    /**
     * @return Optional of given Integer or empty Optional (if given Integer is null or zero)
     */
    public static Optional<Integer> emptyIfNullOrZero(Integer n) {
        if (isNullOrZero(n)) {
            return Optional.empty();
        }

        return Optional.of(n);
    }

    /**
     * @return given Number or null (if given Number is null or zero)
     */
    public static <NUMBER extends Number> NUMBER nullIfZero(NUMBER n) {
        if (isNullOrZero(n)) {
            return null;
        }

        return n;
    }

    /**
     * Returns {@code true} if given Number is null or its long value is zero
     */
    public static boolean isNullOrZero(Number n) {
        // Compares the truncated long value, so fractional values such as 0.4 or -0.9 count as
        // zero here and nullIfZero returns null for them.
        return n == null || n.longValue() == 0L;
    }

    /**
     * @return given value or different value if value is negative.
     */
    public static int defaultIfNegative(int n, int dflt) {
        return n < 0 ? dflt : n;
    }

    /**
     * @return given value or different value if value is negative or zero.
     */
    public static int defaultIfNegativeOrZero(int n, int dflt) {
        return n <= 0 ? dflt : n;
    }

    /**
     * Returns int number of selected X least significant digits.
     *
     * @param digits Number of least significant digits to return
     * @return X Least significant digits from given number
     */
    public static int leastSignificantDigits(int number, int digits) {
        // Keeps the sign of number, so -1234 with 2 digits gives -34; 10^digits overflows int from
        // digits 10 upward.
        return (number % (int) Math.pow(10, digits));
    }

}
