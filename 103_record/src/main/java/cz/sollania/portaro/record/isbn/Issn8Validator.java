/*
 * Accepts an ISSN-8 by pattern alone: four digits, an optional hyphen, three digits, then a digit
 * or x/X; the check character is not computed.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Issn8Validator implements IsbnValidator {

    public static final int MIN_LENGTH = 8;
    /**
     * Eight characters plus the single hyphen the pattern allows.
     */
    public static final int WITH_CHECKSUM_WITH_DASHES_MAX_LENGTH = MIN_LENGTH + 1;

    public static String REGEX = "^\\d{4}-?\\d{3}(\\d|x|X)$";

    @Override
    public boolean isValid(@NonNull String issn) {
        return StringUtil.hasTrimmedLength(issn) && issn.matches(REGEX);
    }
}
