/*
 * Checks a ten-character ISBN by format and check digit, and exposes the check-digit calculation
 * that Isbn uses to rebuild an ISBN-10 from a core. isValid first normalizes the input through
 * IsbnValidator, then applies the pattern, then the length, and finally compares the computed
 * check character with the last one.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Isbn10Validator implements IsbnValidator {

    public static final int WITH_CHECKSUM_LENGTH = 10;
    public static final int WITHOUT_CHECKSUM_LENGTH = 9;

    @Override
    public boolean isValid(@NonNull String isbn) {
        if (StringUtil.isNullOrEmpty(isbn)) {
            return false;
        }
        isbn = IsbnValidator.normalize(isbn);
        // The pattern also accepts a 978/979 prefix, but a prefixed string has 13 characters and
        // is rejected by the length check.
        if (!isValidRegexp(isbn)) {
            return false;
        }
        final int pocetZnaku = isbn.length();
        if (pocetZnaku != WITH_CHECKSUM_LENGTH) {
            return false;
        }
        final String withoutChecksum = isbn.substring(0, pocetZnaku - 1);
        final char computedChecksum = computeIsbn10CheckDigit(withoutChecksum);        
        char actualChecksum = isbn.charAt(pocetZnaku - 1);
        return computedChecksum == actualChecksum;
    }

    static boolean isValidRegexp(String isbn) {
        //(978|979){0,1} - nepovinny prefix 978 nebo 979
        //[0-9]{9} - devet po sobe jdoucich cislic
        //[0-9xX]{1} - kontrolni cislo je bud cislice nebo upper-case/lower-case X
        final String ISBN10_REGEX = "^(978|979){0,1}[0-9]{9}[0-9xX]{1}$";
        return isbn.matches(ISBN10_REGEX);
    }

    public static char computeIsbn10CheckDigit(@NonNull String nineCharsIsbn) {
        if (nineCharsIsbn.length() != WITHOUT_CHECKSUM_LENGTH) {
            throw new IllegalStateException("Given value '%s' is not an isbn/issn 10 without check digit char".formatted(nineCharsIsbn));
        }
        // Nine digits stay below Integer.MAX_VALUE, so parsing never overflows.
        int n = Integer.parseInt(nineCharsIsbn);
        int sum = 0;
        // Digits are taken from the right, so the last digit gets weight 2 and the first gets
        // weight 10.
        for (int i = 2; i <= 10; i++) {
            int digit = n % 10;
            sum += i * digit;
            n /= 10;
        }
        // Example: for 080442957 the weighted sum is 199, and 199 % 11 = 1, so the check character
        // is X.
        if (sum % 11 == 1) {
            return 'X';
        } else if (sum % 11 == 0) {
            return '0';
        }
        // Remainders from 2 to 10 give a single digit from 9 down to 1.
        return String.valueOf(11 - (sum % 11)).charAt(0);
    }
}
