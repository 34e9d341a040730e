/*
 * Checks next() of DefaultSequenceItem, which adds one to the trailing number, keeps the text
 * before it and keeps its zero-padded width, growing it when the number needs more digits.
 */
package cz.sollania.portaro.sequence;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DefaultSequenceItemTest {

    @Test
    void nextIncrementsTrailingNumberKeepingPrefixAndWidth() {
        assertEquals("1", new DefaultSequenceItem().next().getValue());
        assertEquals("A/010", new DefaultSequenceItem("A/009").next().getValue());
        assertEquals("2024-100", new DefaultSequenceItem("2024-99").next().getValue());
        // A value without trailing digits gets 1 appended, and an item made without a value starts
        // at 1.
        assertEquals("X1", new DefaultSequenceItem("X").next().getValue());
    }
}
