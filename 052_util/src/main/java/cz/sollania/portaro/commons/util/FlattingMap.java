/*
 * Builds a lookup table from accented and otherwise marked Latin letters to their plain ASCII base
 * letter, so that each char of a text can be replaced on its own. The table is a public static
 * HashMap that the static initializer fills once, when the class is first initialized, and nothing
 * else in this class reads or changes it. Every key and value is a single char, so a char-by-char
 * substitution keeps the text length unchanged. Only precomposed characters match: a base letter
 * followed by a separate combining mark finds no entry. Characters without an entry, plain ASCII
 * included, get no mapping.
 */
package cz.sollania.portaro.commons.util;

import java.util.HashMap;
import java.util.Map;

public class FlattingMap {
    /**
     * The map is shared, mutable and exposed directly, so any put or remove by other code changes
     * the mapping for every user of this class. For example, looking up each char of 'Příliš'
     * finds 'ř' to 'r', 'í' to 'i' and 'š' to 's', while 'P', 'l' and 'i' have no entry.
     */
    public static final Map<Character, Character> MAP = new HashMap<>();

    static {
        // Uppercase keys come first, one line per target letter, and every value is an uppercase
        // ASCII letter. There is no line for 'X', and the lines need no particular order because
        // each put is independent of the others.
        MAP.put('Á', 'A');MAP.put('Â', 'A');MAP.put('Ă', 'A');MAP.put('Ä', 'A');MAP.put('Ấ', 'A');MAP.put('Ą', 'A');MAP.put('Ā', 'A');MAP.put('Ȁ', 'A');MAP.put('Ȃ', 'A');MAP.put('Ȧ', 'A');MAP.put('Ǎ', 'A');MAP.put('Ⱥ', 'A');MAP.put('Ã', 'A');
        MAP.put('Ḃ', 'B');MAP.put('Ƅ', 'B');MAP.put('Ƀ', 'B');
        MAP.put('Ć', 'C');MAP.put('Ç', 'C');MAP.put('Č', 'C');MAP.put('Ĉ', 'C');MAP.put('Ċ', 'C');MAP.put('Ƈ', 'C');MAP.put('Ȼ', 'C');
        MAP.put('Ď', 'D');MAP.put('Đ', 'D');MAP.put('Ḋ', 'D');
        MAP.put('É', 'E');MAP.put('Ę', 'E');MAP.put('Ë', 'E');MAP.put('Ě', 'E');MAP.put('È', 'E');MAP.put('Ê', 'E');MAP.put('Ệ', 'E');MAP.put('Ĕ', 'E');MAP.put('Ȅ', 'E');MAP.put('Ȇ', 'E');MAP.put('Ȩ', 'E');MAP.put('Ɇ', 'E');
        MAP.put('Ḟ', 'F');MAP.put('Ƒ', 'F');
        MAP.put('Ğ', 'G');MAP.put('Ĝ', 'G');MAP.put('Ġ', 'G');MAP.put('Ģ', 'G');
        MAP.put('Ĥ', 'H');MAP.put('Ħ', 'H');MAP.put('Ȟ', 'H');
        // The dotted capital 'İ' maps to 'I', but the lowercase lines have no entry for the
        // dotless 'ı'.
        MAP.put('Í', 'I');MAP.put('Î', 'I');MAP.put('Ï', 'I');MAP.put('Ī', 'I');MAP.put('Ĩ', 'I');MAP.put('Ĭ', 'I');MAP.put('Į', 'I');MAP.put('Ȉ', 'I');MAP.put('Ȋ', 'I');MAP.put('Ǐ', 'I');MAP.put('İ', 'I');
        MAP.put('Ĵ', 'J');MAP.put('Ɉ', 'J');
        MAP.put('Ķ', 'K');MAP.put('Ƙ', 'K');
        MAP.put('Ĺ', 'L');MAP.put('Ľ', 'L');MAP.put('Ł', 'L');MAP.put('Ļ', 'L');MAP.put('Ŀ', 'L');MAP.put('Ƚ', 'L');
        MAP.put('Ṁ', 'M');
        MAP.put('Ń', 'N');MAP.put('Ň', 'N');MAP.put('Ñ', 'N');MAP.put('Ņ', 'N');MAP.put('Ŋ', 'N');
        // Letters with a stroke or a horn, such as 'Ø' and 'Ơ', are also reduced to their base
        // letter, not only letters with diacritics.
        MAP.put('Ó', 'O');MAP.put('Ô', 'O');MAP.put('Ő', 'O');MAP.put('Ö', 'O');MAP.put('Ø', 'O');MAP.put('Ò', 'O');MAP.put('Ȍ', 'O');MAP.put('Ȏ', 'O');MAP.put('Ŏ', 'O');MAP.put('Ō', 'O');MAP.put('Ơ', 'O');MAP.put('Ǒ', 'O');MAP.put('Ȫ', 'O');MAP.put('Ȭ', 'O');MAP.put('Ȯ', 'O');MAP.put('Ȱ', 'O');
        MAP.put('Ṗ', 'P');
        MAP.put('Ɋ', 'Q');
        MAP.put('Ř', 'R');MAP.put('Ŕ', 'R');MAP.put('Ȑ', 'R');MAP.put('Ȓ', 'R');MAP.put('Ŗ', 'R');MAP.put('Ɍ', 'R');
        MAP.put('Ś', 'S');MAP.put('Š', 'S');MAP.put('Ş', 'S');MAP.put('Ș', 'S');MAP.put('Ṡ', 'S');MAP.put('Ŝ', 'S');
        MAP.put('Ť', 'T');MAP.put('Ţ', 'T');MAP.put('Ț', 'T');MAP.put('Ṫ', 'T');MAP.put('Ŧ', 'T');MAP.put('Ⱦ', 'T');
        MAP.put('Ů', 'U');MAP.put('Ú', 'U');MAP.put('Ű', 'U');MAP.put('Ü', 'U');MAP.put('Ù', 'U');MAP.put('Ȕ', 'U');MAP.put('Ȗ', 'U');MAP.put('Ũ', 'U');MAP.put('Ū', 'U');MAP.put('Ŭ', 'U');MAP.put('Ų', 'U');MAP.put('Ư', 'U');MAP.put('Ǔ', 'U');MAP.put('Ǖ', 'U');MAP.put('Ǘ', 'U');MAP.put('Ǚ', 'U');MAP.put('Ǜ', 'U');MAP.put('Ʉ', 'U');
        MAP.put('Ÿ', 'Y');MAP.put('Ý', 'Y');MAP.put('Ỳ', 'Y');MAP.put('Ŷ', 'Y');MAP.put('Ƴ', 'Y');MAP.put('Ȳ', 'Y');MAP.put('Ɏ', 'Y');
        MAP.put('Ẁ', 'W');MAP.put('Ẃ', 'W');MAP.put('Ẅ', 'W');MAP.put('Ŵ', 'W');
        MAP.put('Ź', 'Z');MAP.put('Ž', 'Z');MAP.put('Ż', 'Z');MAP.put('Ȥ', 'Z');MAP.put('Ƶ', 'Z');
        // Lowercase keys always map to lowercase targets, so case is preserved. The uppercase and
        // lowercase lists are not exact mirrors, for example 'ɀ' and 'ß' have no uppercase entry
        // here.
        MAP.put('á', 'a');MAP.put('â', 'a');MAP.put('ă', 'a');MAP.put('ä', 'a');MAP.put('ấ', 'a');MAP.put('ą', 'a');MAP.put('ā', 'a');MAP.put('ȁ', 'a');MAP.put('ȃ', 'a');MAP.put('ȧ', 'a');MAP.put('ǎ', 'a');MAP.put('ã', 'a');
        MAP.put('ḃ', 'b');MAP.put('ƀ', 'b');
        MAP.put('ć', 'c');MAP.put('ç', 'c');MAP.put('č', 'c');MAP.put('ĉ', 'c');MAP.put('ċ', 'c');MAP.put('ƈ', 'c');MAP.put('ȼ', 'c');
        MAP.put('ď', 'd');MAP.put('đ', 'd');MAP.put('ḋ', 'd');
        MAP.put('é', 'e');MAP.put('ę', 'e');MAP.put('ë', 'e');MAP.put('ě', 'e');MAP.put('è', 'e');MAP.put('ê', 'e');MAP.put('ệ', 'e');MAP.put('ĕ', 'e');MAP.put('ȅ', 'e');MAP.put('ȇ', 'e');MAP.put('ȩ', 'e');MAP.put('ɇ', 'e');
        MAP.put('ḟ', 'f');MAP.put('ƒ', 'f');
        MAP.put('ğ', 'g');MAP.put('ĝ', 'g');MAP.put('ġ', 'g');MAP.put('ģ', 'g');
        MAP.put('ĥ', 'h');MAP.put('ħ', 'h');MAP.put('ȟ', 'h');
        MAP.put('í', 'i');MAP.put('î', 'i');MAP.put('ï', 'i');MAP.put('ī', 'i');MAP.put('ĩ', 'i');MAP.put('ĭ', 'i');MAP.put('į', 'i');MAP.put('ȉ', 'i');MAP.put('ȋ', 'i');MAP.put('ǐ', 'i');
        MAP.put('ĵ', 'j');MAP.put('ɉ', 'j');
        MAP.put('ķ', 'k');MAP.put('ƙ', 'k');
        MAP.put('ĺ', 'l');MAP.put('ľ', 'l');MAP.put('ł', 'l');MAP.put('ļ', 'l');MAP.put('ŀ', 'l');
        MAP.put('ṁ', 'm');
        MAP.put('ń', 'n');MAP.put('ň', 'n');MAP.put('ñ', 'n');MAP.put('ņ', 'n');MAP.put('ŋ', 'n');
        MAP.put('ó', 'o');MAP.put('ô', 'o');MAP.put('ő', 'o');MAP.put('ö', 'o');MAP.put('ø', 'o');MAP.put('ò', 'o');MAP.put('ȍ', 'o');MAP.put('ȏ', 'o');MAP.put('ŏ', 'o');MAP.put('ō', 'o');MAP.put('ơ', 'o');MAP.put('ǒ', 'o');MAP.put('ȫ', 'o');MAP.put('ȭ', 'o');MAP.put('ȯ', 'o');MAP.put('ȱ', 'o');
        MAP.put('ṗ', 'p');
        MAP.put('ɋ', 'q');
        MAP.put('ř', 'r');MAP.put('ŕ', 'r');MAP.put('ȑ', 'r');MAP.put('ȓ', 'r');MAP.put('ŗ', 'r');MAP.put('ɍ', 'r');
        // 'ß' yields a single 's', not two, because each value is one char.
        MAP.put('ś', 's');MAP.put('š', 's');MAP.put('ş', 's');MAP.put('ș', 's');MAP.put('ṡ', 's');MAP.put('ŝ', 's');MAP.put('ß', 's');MAP.put('ȿ', 's');
        MAP.put('ť', 't');MAP.put('ţ', 't');MAP.put('ț', 't');MAP.put('ṫ', 't');MAP.put('ŧ', 't');
        MAP.put('ů', 'u');MAP.put('ú', 'u');MAP.put('ű', 'u');MAP.put('ü', 'u');MAP.put('ù', 'u');MAP.put('ȕ', 'u');MAP.put('ȗ', 'u');MAP.put('ũ', 'u');MAP.put('ū', 'u');MAP.put('ŭ', 'u');MAP.put('ų', 'u');MAP.put('ư', 'u');MAP.put('ǔ', 'u');MAP.put('ǖ', 'u');MAP.put('ǘ', 'u');MAP.put('ǚ', 'u');MAP.put('ǜ', 'u');
        // There is no entry for 'ÿ', although the uppercase 'Ÿ' on the 'Y' line is mapped.
        MAP.put('ý', 'y');MAP.put('ỳ', 'y');MAP.put('ŷ', 'y');MAP.put('ƴ', 'y');MAP.put('ȳ', 'y');MAP.put('ɏ', 'y');
        MAP.put('ẁ', 'w');MAP.put('ẃ', 'w');MAP.put('ẅ', 'w');MAP.put('ŵ', 'w');
        MAP.put('ź', 'z');MAP.put('ž', 'z');MAP.put('ż', 'z');MAP.put('ȥ', 'z');MAP.put('ƶ', 'z');MAP.put('ɀ', 'z');
    }
}
