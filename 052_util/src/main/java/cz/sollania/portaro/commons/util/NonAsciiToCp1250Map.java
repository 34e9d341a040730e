/*
 * A lookup table from non-ASCII Latin letters to one plain ASCII letter each, filled once by the
 * static initializer when the class is first loaded. Callers read MAP directly. A character that
 * is not in the table makes get return null, so the caller must decide what to do with it. Each
 * key and each value is a single char, so a replacement built on this table swaps one character
 * for exactly one and never changes string length. Uppercase keys map to uppercase letters and
 * lowercase keys map to lowercase letters.
 */
package cz.sollania.portaro.commons.util;

import java.util.HashMap;
import java.util.Map;

public class NonAsciiToCp1250Map {
    /**
     * The field is public and static, so every user shares this one HashMap instance. The puts
     * below run during class initialization, before any other code can read the map, and the JVM's
     * class-initialization locking makes those entries visible to every thread. Code outside this
     * class can still call put or remove on it, and that would change the table for every caller.
     */
    public static final Map<Character, Character> MAP = new HashMap<>();

    static {
        // Entries are grouped by target letter, with the uppercase group first and then the
        // lowercase one. Within a group the order has no meaning. If a key were put twice, the
        // later value would replace the earlier one.
        MAP.put('\u1EA4', 'A');
        MAP.put('\u0100', 'A');
        MAP.put('\u0200', 'A');
        MAP.put('\u0202', 'A');
        MAP.put('\u0226', 'A');
        MAP.put('\u01CD', 'A');
        MAP.put('\u023A', 'A');
        MAP.put('\u00C3', 'A');

        MAP.put('\u1EA5', 'a');
        MAP.put('\u0101', 'a');
        MAP.put('\u0201', 'a');
        MAP.put('\u0203', 'a');
        MAP.put('\u0227', 'a');
        MAP.put('\u01CE', 'a');
        MAP.put('\u00E3', 'a');

        MAP.put('\u1E02', 'B');
        MAP.put('\u0184', 'B');
        MAP.put('\u0243', 'B');

        MAP.put('\u1E03', 'b');
        MAP.put('\u0180', 'b');

        MAP.put('\u0108', 'C');
        MAP.put('\u010A', 'C');
        MAP.put('\u0187', 'C');
        MAP.put('\u023B', 'C');

        MAP.put('\u0109', 'c');
        MAP.put('\u010B', 'c');
        MAP.put('\u0188', 'c');
        MAP.put('\u023C', 'c');

        MAP.put('\u1E0A', 'D');

        MAP.put('\u1E0B', 'd');

        MAP.put('\u00C8', 'E');
        MAP.put('\u1EC6', 'E');
        MAP.put('\u0114', 'E');
        MAP.put('\u0204', 'E');
        MAP.put('\u0206', 'E');
        MAP.put('\u0228', 'E');
        MAP.put('\u0246', 'E');

        MAP.put('\u00E8', 'e');
        MAP.put('\u00EA', 'e');
        MAP.put('\u1EC7', 'e');
        MAP.put('\u0115', 'e');
        MAP.put('\u0205', 'e');
        MAP.put('\u0207', 'e');
        MAP.put('\u0229', 'e');
        MAP.put('\u0247', 'e');

        MAP.put('\u1E1E', 'F');
        MAP.put('\u0191', 'F');

        MAP.put('\u1E1F', 'f');
        MAP.put('\u0192', 'f');

        MAP.put('\u011E', 'G');
        MAP.put('\u011C', 'G');
        MAP.put('\u0120', 'G');
        MAP.put('\u0122', 'G');

        MAP.put('\u011F', 'g');
        MAP.put('\u011D', 'g');
        MAP.put('\u0121', 'g');
        MAP.put('\u0123', 'g');

        MAP.put('\u0124', 'H');
        MAP.put('\u0126', 'H');
        MAP.put('\u021E', 'H');

        MAP.put('\u0125', 'h');
        MAP.put('\u0127', 'h');
        MAP.put('\u021F', 'h');

        MAP.put('\u00CF', 'I');
        MAP.put('\u012A', 'I');
        MAP.put('\u0128', 'I');
        MAP.put('\u012C', 'I');
        MAP.put('\u012E', 'I');
        MAP.put('\u0208', 'I');
        MAP.put('\u020A', 'I');
        MAP.put('\u01CF', 'I');
        MAP.put('\u0130', 'I');

        MAP.put('\u00EF', 'i');
        MAP.put('\u012B', 'i');
        MAP.put('\u0129', 'i');
        MAP.put('\u012D', 'i');
        MAP.put('\u012F', 'i');
        MAP.put('\u0209', 'i');
        MAP.put('\u020B', 'i');
        MAP.put('\u01D0', 'i');

        MAP.put('\u0134', 'J');
        MAP.put('\u0248', 'J');

        MAP.put('\u0135', 'j');
        MAP.put('\u0249', 'j');

        MAP.put('\u0136', 'K');
        MAP.put('\u0198', 'K');

        MAP.put('\u0137', 'k');
        MAP.put('\u0199', 'k');

        MAP.put('\u013B', 'L');
        MAP.put('\u013F', 'L');
        MAP.put('\u023D', 'L');

        MAP.put('\u013C', 'l');
        MAP.put('\u0140', 'l');

        MAP.put('\u1E40', 'M');

        MAP.put('\u1E41', 'm');

        MAP.put('\u00D1', 'N');
        MAP.put('\u0145', 'N');
        MAP.put('\u014A', 'N');

        MAP.put('\u00F1', 'n');
        MAP.put('\u0146', 'n');
        MAP.put('\u014B', 'n');

        MAP.put('\u00D8', 'O');
        MAP.put('\u00D2', 'O');
        MAP.put('\u020C', 'O');
        MAP.put('\u020E', 'O');
        MAP.put('\u014E', 'O');
        MAP.put('\u014C', 'O');
        MAP.put('\u01A0', 'O');
        MAP.put('\u01D1', 'O');
        MAP.put('\u022A', 'O');
        MAP.put('\u022C', 'O');
        MAP.put('\u022E', 'O');
        MAP.put('\u0230', 'O');

        MAP.put('\u00F8', 'o');
        MAP.put('\u00F2', 'o');
        MAP.put('\u020D', 'o');
        MAP.put('\u020F', 'o');
        MAP.put('\u014F', 'o');
        MAP.put('\u014D', 'o');
        MAP.put('\u01A1', 'o');
        MAP.put('\u01D2', 'o');
        MAP.put('\u022B', 'o');
        MAP.put('\u022D', 'o');
        MAP.put('\u022F', 'o');
        MAP.put('\u0231', 'o');

        // P, Q, p and q are interleaved here instead of being paired by case. Because a HashMap
        // keeps no order, this has no effect on lookups.
        MAP.put('\u1E56', 'P');

        MAP.put('\u024A', 'Q');

        MAP.put('\u1E57', 'p');

        MAP.put('\u024B', 'q');

        MAP.put('\u0210', 'R');
        MAP.put('\u0212', 'R');
        MAP.put('\u0156', 'R');
        MAP.put('\u024C', 'R');

        MAP.put('\u0211', 'r');
        MAP.put('\u0213', 'r');
        MAP.put('\u0157', 'r');
        MAP.put('\u024D', 'r');

        MAP.put('\u0218', 'S');
        MAP.put('\u1E60', 'S');
        MAP.put('\u015C', 'S');

        MAP.put('\u0219', 's');
        MAP.put('\u1E61', 's');
        MAP.put('\u015D', 's');
        MAP.put('\u023F', 's');

        MAP.put('\u021A', 'T');
        MAP.put('\u1E6A', 'T');
        MAP.put('\u0166', 'T');
        MAP.put('\u023E', 'T');

        MAP.put('\u021B', 't');
        MAP.put('\u1E6B', 't');
        MAP.put('\u0167', 't');

        MAP.put('\u00D9', 'U');
        MAP.put('\u0214', 'U');
        MAP.put('\u0216', 'U');
        MAP.put('\u0168', 'U');
        MAP.put('\u016A', 'U');
        MAP.put('\u016C', 'U');
        MAP.put('\u0172', 'U');
        MAP.put('\u01AF', 'U');
        MAP.put('\u01D3', 'U');
        MAP.put('\u01D5', 'U');
        MAP.put('\u01D7', 'U');
        MAP.put('\u01D9', 'U');
        MAP.put('\u01DB', 'U');
        MAP.put('\u0244', 'U');

        MAP.put('\u00F9', 'u');
        MAP.put('\u0215', 'u');
        MAP.put('\u0217', 'u');
        MAP.put('\u0169', 'u');
        MAP.put('\u016B', 'u');
        MAP.put('\u016D', 'u');
        MAP.put('\u0173', 'u');
        MAP.put('\u01B0', 'u');
        MAP.put('\u01D4', 'u');
        MAP.put('\u01D6', 'u');
        MAP.put('\u01D8', 'u');
        MAP.put('\u01DA', 'u');
        MAP.put('\u01DC', 'u');

        MAP.put('\u0178', 'Y');
        MAP.put('\u1EF2', 'Y');
        MAP.put('\u0176', 'Y');
        MAP.put('\u01B3', 'Y');
        MAP.put('\u0232', 'Y');
        MAP.put('\u024E', 'Y');

        MAP.put('\u1EF3', 'y');
        MAP.put('\u0177', 'y');
        MAP.put('\u01B4', 'y');
        MAP.put('\u0233', 'y');
        MAP.put('\u024F', 'y');

        // W and w come after Y and y. No key maps to V, v, X or x anywhere in the table.
        MAP.put('\u1E80', 'W');
        MAP.put('\u1E82', 'W');
        MAP.put('\u1E84', 'W');
        MAP.put('\u0174', 'W');

        MAP.put('\u1E81', 'w');
        MAP.put('\u1E83', 'w');
        MAP.put('\u1E85', 'w');
        MAP.put('\u0175', 'w');

        MAP.put('\u0224', 'Z');
        MAP.put('\u01B5', 'Z');

        MAP.put('\u0225', 'z');
        MAP.put('\u01B6', 'z');
        MAP.put('\u0240', 'z');
    }
}
