/*
 * Accepts a 13-digit ISSN by pattern alone: 977, seven digits, 00 and one final digit; the check
 * digit is not verified.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Issn13Validator implements IsbnValidator {

    public static String REGEX = "^977\\d{4}\\d{3}00\\d$";

    @Override
    public boolean isValid(@NonNull String issn) {
        return StringUtil.hasTrimmedLength(issn) && issn.matches(REGEX);
    }
}
