/*
 * Holds a span of calendar dates in which a null end means unbounded and each end is inclusive or
 * exclusive, plus a flag for the empty range. Every factory except ofEmpty routes through of,
 * which normalizes the flags, and toString renders the span in interval notation.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.util.ObjectUtil;

import java.time.LocalDate;

import org.jspecify.annotations.Nullable;

public record DateRange(@Nullable LocalDate lower, @Nullable LocalDate upper, boolean lowerInclusive, boolean upperInclusive, boolean empty) {
    /**
     * A null end cannot be included, so its flag is forced to false: of(null, hi, true, true)
     * prints as "(-inf, hi]". No check compares lo with hi and empty stays false here, so only
     * ofEmpty yields an empty range.
     */
    public static DateRange of(LocalDate lo, LocalDate hi, boolean lowerInclusive, boolean upperInclusive){
        if(lo == null && lowerInclusive){
            lowerInclusive = false;
        }
        if(hi == null && upperInclusive){
            upperInclusive = false;
        }
        return new DateRange(lo, hi, lowerInclusive, upperInclusive, false);
    }

    public static DateRange ofInclusive(LocalDate lo, LocalDate hi){
        return of(lo, hi, true, true);
    }

    public static DateRange ofExclusive(LocalDate lo, LocalDate hi){
        return of(lo, hi, false, false);
    }

    public static DateRange ofLeftExclusive(LocalDate lo, LocalDate hi){
        return of(lo, hi, false, true);
    }

    public static DateRange ofRightExclusive(LocalDate lo, LocalDate hi){
        return of(lo, hi, true, false);
    }

    /**
     * The empty range has both ends null, so isLeftInfinite and isRightInfinite also return true
     * for it; test empty() before using them.
     */
    public static DateRange ofEmpty(){
        return new DateRange(null, null, false, false, true);
    }

    public boolean isLeftInfinite(){
        return lower == null;
    }

    public boolean isRightInfinite(){
        return upper == null;
    }

    @Override
    public String toString(){
        if(empty){
            return "empty";
        }else {
            // Null ends print as -inf and inf with ", " between the ends, a different form from
            // the one DateRangeToStringConverter produces.
            return (lowerInclusive ? "[" : "(") + ObjectUtil.firstNotNull(lower, "-inf") + ", " + ObjectUtil.firstNotNull(upper, "inf") + (upperInclusive ? "]" : ")");
        }
    }
}
