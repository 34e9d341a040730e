package cz.sollania.portaro.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Rozdělí zadaný řetězec na více částí oddělovačem {@link #delimiter}.
 * Při tomto dělení je částí řetězce obsah do prvního výskytu oddělovače.
 * Je možné ignorovat oddělovač v částech nacházejících se mezi zadaným znakem pro
 * začátek ignorování znaků {@link #ignoringStartChar} a koncem ignorování znaky {@link #ignoringEndChar}.
 * Po dosažení limitu {@link #limit} se další oddělovače již neberou v úvahu,
 * takže poslední část je vždy celý zbylý řetězec.
 * Hraniční znaky {@link #ignoringStartChar} a {@link #ignoringEndChar} ani oddělovače se do výstupu nezahrnují, pokud to není řečeno jinak - {@link #includeBorderChars} a {@link #includeDelimiters}
 */
public class Splitter {
    /**
     * Flipped or set only by border characters before the limit is reached; while true, the
     * delimiter is appended as ordinary text.
     */
    private boolean ignoringMode;
    private char[] znaky;
    private List<String> casti;

    private char delimiter;
    private char ignoringStartChar;
    private char ignoringEndChar;
    private boolean includeDelimiters;
    private boolean includeBorderChars;
    private int limit;

    /**
     * 
     * @param str zpracovávaný řetězec
     * @param includeDelimiters Zda psát i oddělovače do výstupu
     * @param includeBorderChars zda přidávat do výstupu i znaky {@link #ignoringStartChar} a {@link #ignoringEndChar}
     */
    private Splitter(String str, char delimiter, char ignoringStartChar, char ignoringEndChar, boolean includeDelimiters, boolean includeBorderChars, int limit) {
        if (str == null)
            znaky = new char[0];
        else
            znaky = str.toCharArray();
        ignoringMode = false;
        // Never empty once split starts: addNewPart always leaves a last element for append to
        // write into.
        casti = new ArrayList<>();
        this.delimiter = delimiter;
        this.ignoringStartChar = ignoringStartChar;
        this.ignoringEndChar = ignoringEndChar;
        this.includeDelimiters = includeDelimiters;
        this.includeBorderChars = includeBorderChars;
        this.limit = limit;
    }

    /**
     * Rozdělí zadaný {@code str} oddělovačem {@code delimiter} do seznamu.
     * @param str dělený řetězec
     * @param delimiter oddělovač
     * @param ignoringStartChar - znaky od znaku {@code ignoringStartChar} do {@code ignoringEndChar} se nepočítají jako možné body pro dělení a zároveň je nezahrnuje do výstupu, pokud to není {@code includeBorderChars}
     * @param ignoringEndChar koncový znak skupiny ignorovaných znaků
     * @param includeDelimiters - zda přidávat do výstupu i oddělovač
     * @param includeBorderChars zda psát do výstupu i hraniční znaky ignorování (nastavené v parametrech {@code ignoringStartChar} a {@code ignoringEndChar})
     * @param limit - počet částí výstupu. Pokud je menší 1, ignoruje se
     * @return Seznam rozdělených částí řetězce 
     */
    public static List<String> split(String str, char delimiter, char ignoringStartChar, char ignoringEndChar, boolean includeDelimiters, boolean includeBorderChars, int limit) {
        return new Splitter(str, delimiter, ignoringStartChar, ignoringEndChar, includeDelimiters, includeBorderChars, limit).split();
    }

    /**
     * Rozdělí řetězec mezerami, přičemž mezery uvnitř dvojitých uvozovek ignoruje.
     */
    public static List<String> splitBySpaceIgnoringDoubleQuotes(String input) {
        return new Splitter(input, ' ', '"', '"' , false, false, 0).split();
    }
    
    private List<String> split() {
        // Seeds the first part so append has a target; for null or empty input this part is
        // removed again at the end, giving an empty list.
        addNewPart();
        for (int i = 0; i < znaky.length; i++) {
            doTheChar(znaky[i]);
        }
        removeLastItemIfEmpty();
        trimLastPartWhenNotIncludingDelims();
        return casti;
    }

    private void doTheChar(char znak) {
        // Once the list holds limit parts, every remaining character, including delimiters and
        // border characters, goes verbatim into the last part.
        if (isFilledLimit()) {
            append(znak);
            return;
        }
        // Mode is updated before the border check, so an excluded border character still opens or
        // closes the ignored section.
        checkAndSetIgnoringMode(znak);

        if (isBorderChar(znak) && !includeBorderChars)
            return;

        if (!ignoringMode && znak == delimiter) {
            // addNewPart skips adding when the last part is empty, so consecutive delimiters yield
            // no empty parts; "a  b" with space gives ["a", "b"].
            addNewPart();
            if (includeDelimiters) {
                append(znak);
                // The delimiter becomes its own part: "a b" with includeDelimiters gives ["a", "
                // ", "b"].
                addNewPart();
            }
        }
        else {
            append(znak);
        }
    }

    private void append(char znak) {
        int actualIndex = this.casti.size() - 1;
        casti.set(actualIndex, casti.get(actualIndex) + znak);
    }

    private void addNewPart() {
        // Only a non-empty last part is followed by a new one; this is what collapses repeated
        // delimiters.
        if (casti.isEmpty() || !casti.get(casti.size() - 1).isEmpty()) {
            casti.add("");
        }
    }

    private boolean isBorderChar(char actualChar) {
        return actualChar == ignoringStartChar || actualChar == ignoringEndChar;
    }

    private void checkAndSetIgnoringMode(char actualChar) {
        if (isBorderChar(actualChar)) {
            // With equal start and end characters each occurrence toggles, so a lone unmatched
            // quote leaves the rest of the input unsplittable.
            if (ignoringStartChar == ignoringEndChar) {
                ignoringMode = !ignoringMode;
            }
            else {
                if (actualChar == ignoringStartChar) {
                    ignoringMode = true;
                }
                else if (actualChar == ignoringEndChar) {
                    ignoringMode = false;
                }
            }
        }
    }

    private void removeLastItemIfEmpty() {
        if (!casti.isEmpty() && casti.get(casti.size() - 1).isEmpty()) {
            casti.remove(casti.size() - 1);
        }
    }

    private void trimLastPartWhenNotIncludingDelims() {
        // Leading delimiters of the part at index limit-1 are stripped; e.g. limit 2 on "a  b c"
        // gives ["a", "b c"], because the second space fell into the limit part.
        if (!includeDelimiters && limit > 0 && limit <= casti.size()) {
            StringBuilder sb = new StringBuilder(casti.get(limit - 1));
            while (sb.length() > 0 && sb.charAt(0) == delimiter) {
                sb.deleteCharAt(0);
            }
            casti.set(limit - 1, sb.toString());
        }
    }

    private boolean isFilledLimit() {
        return limit > 0 && casti.size() >= limit;
    }
    
}
