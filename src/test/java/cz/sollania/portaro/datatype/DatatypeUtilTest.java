/*
 * Checks how DatatypeUtil picks the datatype of a computed value from its inputs' numeric
 * datatypes, which differ by decimal scale. It also checks that CoreConstants maps every number
 * datatype to its scale and back.
 */
package cz.sollania.portaro.datatype;

import cz.sollania.portaro.CoreConstants;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Vysledny datovy typ vypoctenych poli zaznamu (soucin, zaokrouhleni, coalesce...).
 */
class DatatypeUtilTest {

    private static final ScalarDatatype NUMBER = CoreConstants.Datatype.NUMBER;
    private static final ScalarDatatype DEC2 = CoreConstants.Datatype.NUMBER_DECIMAL_2;
    private static final ScalarDatatype DEC4 = CoreConstants.Datatype.NUMBER_DECIMAL_4;
    private static final ScalarDatatype DEC6 = CoreConstants.Datatype.NUMBER_DECIMAL_6;
    private static final ScalarDatatype TEXT = CoreConstants.Datatype.TEXT;

    @Test
    void productAddsDecimalPlacesUpToSix() {
        // Scales add for a product: 2 + 2 = 4 and 0 + 2 = 2, while 4 + 4 = 8 is capped at 6.
        assertEquals(DEC4, DatatypeUtil.getSumPrecisionDatatype(List.of(DEC2, DEC2)));
        assertEquals(DEC2, DatatypeUtil.getSumPrecisionDatatype(List.of(NUMBER, DEC2)));
        assertEquals(DEC6, DatatypeUtil.getSumPrecisionDatatype(List.of(DEC4, DEC4)));
    }

    @Test
    void roundingKeepsLessPreciseDatatype() {
        // Rounding yields the lower scale of the inputs: min(4, 2) = 2 and min(0, 6) = 0.
        assertEquals(DEC2, DatatypeUtil.getLessPreciseDatatype(List.of(DEC4, DEC2)));
        assertEquals(NUMBER, DatatypeUtil.getLessPreciseDatatype(List.of(NUMBER, DEC6)));
    }

    @Test
    void alternativesOfNumbersGiveMostPreciseOtherwiseMustAgree() {
        // Number alternatives give the highest scale, here 4; non-numbers must all be one
        // datatype, and mixing text with a number throws IllegalStateException.
        assertEquals(DEC4, DatatypeUtil.getMostPreciseDatatypeIfNumberOrRequireSingleUniqueDatatype(List.of(NUMBER, DEC4, DEC2), "Coalesce"));
        assertEquals(TEXT, DatatypeUtil.getMostPreciseDatatypeIfNumberOrRequireSingleUniqueDatatype(List.of(TEXT, TEXT), "Coalesce"));
        assertThrows(IllegalStateException.class, () -> DatatypeUtil.getMostPreciseDatatypeIfNumberOrRequireSingleUniqueDatatype(List.of(TEXT, NUMBER), "Coalesce"));
    }

    @Test
    void scaleAndDatatypeMapBothWays() {
        // Each number datatype must map to a scale and back to itself; TEXT has no scale and
        // throws.
        for (ScalarDatatype datatype : CoreConstants.Datatype.NUMBER_DATATYPES) {
            assertEquals(datatype, CoreConstants.Datatype.scaleToDatatype(CoreConstants.Datatype.datatypeToScale(datatype)));
        }
        assertThrows(IllegalArgumentException.class, () -> CoreConstants.Datatype.datatypeToScale(TEXT));
    }
}
