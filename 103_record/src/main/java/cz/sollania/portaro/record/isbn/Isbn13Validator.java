/*
 * Checks a 13-digit ISBN and computes the EAN-13 check digit that Isbn uses when building 978, 979
 * and 977 codes. isValid normalizes the input through IsbnValidator, matches the shared pattern,
 * requires exactly 13 characters and then compares the check digits as numbers.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Isbn13Validator implements IsbnValidator {

    public static final int WITH_CHECKSUM_LENGTH = 13;
    public static final int WITHOUT_CHECKSUM_LENGTH = WITH_CHECKSUM_LENGTH - 1;
    /**
     * Thirteen digits plus up to four hyphens.
     */
    public static final int WITH_CHECKSUM_WITH_DASHES_MAX_LENGTH = 17;

    @Override
    public boolean isValid(@NonNull String isbn) {
        if (StringUtil.isNullOrEmpty(isbn)) {
            return false;
        }
        isbn = IsbnValidator.normalize(isbn);
        // Together with the 13-character rule below, this forces a 978 or 979 prefix.
        if (!isValidRegexp(isbn)) {
            return false;
        }
        final int pocetZnaku = isbn.length();
        if (pocetZnaku != WITH_CHECKSUM_LENGTH) {
            return false;
        }
        final String withoutChecksum = isbn.substring(0, pocetZnaku - 1);
        final int computedChecksum = computeEan13Checksum(withoutChecksum);
        // A trailing X gives getNumericValue 33, which never equals a computed digit from 0 to 9.
        final int actualChecksum = Character.getNumericValue(isbn.charAt(pocetZnaku - 1));
        return computedChecksum == actualChecksum;
    }

    static boolean isValidRegexp(String isbn) {
        //(978|979){0,1} - nepovinny prefix 978 nebo 979
        //[0-9]{9} - devet po sobe jdoucich cislic
        //[0-9xX]{1} - kontrolni cislo je bud cislice nebo upper-case/lower-case X
        final String ISBN13_REGEX = "^(978|979){0,1}[0-9]{9}[0-9xX]{1}$";
        return isbn.matches(ISBN13_REGEX);
    }

    /**
     * Spocita kontrolni cislici EAN-13 z prvnich 12 cislic (liche pozice vaha 1, sude vaha 3)
     */
    public static int computeEan13Checksum(@NonNull String twelveCharsEan) {
        if (twelveCharsEan.length() != WITHOUT_CHECKSUM_LENGTH) {
            throw new IllegalStateException("Given value '%s' is not an isbn/issn 13 without check digit char".formatted(twelveCharsEan));
        }
        int tot = 0;
        for (int i = 0; i < twelveCharsEan.length(); i++) {
            // Any non-digit character makes parseInt throw NumberFormatException.
            final int digit = Integer.parseInt(twelveCharsEan.substring(i, i + 1));
            tot += (i % 2 == 0) ? digit : (digit * 3);
        }
        // Example: for 978030640615 the weights give 27 + 66 = 93, so the check digit is 10 - 3 =
        // 7.
        int checksum = 10 - (tot % 10);
        // When the total is a multiple of 10, the formula gives 10, which maps to 0.
        if (checksum == 10) {
            checksum = 0;
        }
        return checksum;
    }
}
