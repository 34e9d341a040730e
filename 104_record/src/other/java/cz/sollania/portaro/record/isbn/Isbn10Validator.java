/*
 * Checks ISBN-10 strings. After normalization, a value must match the shared ISBN pattern, be
 * exactly 10 chars long, and end with the check character computed from its first nine. Isbn also
 * uses the static check-digit helper to turn a 9-digit core back into an ISBN-10.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.RecordConstants;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Isbn10Validator implements IsbnValidator {

  public final static int WITH_CHECKSUM_LENGTH = 10;
  public final static int WITHOUT_CHECKSUM_LENGTH = 9;
  
  @Override
  public boolean isValid(@NonNull String isbn) {
    if (StringUtil.isNullOrEmpty(isbn)) {
      return false;
    }
    isbn = IsbnValidator.normalize(isbn);
    if (!isValidRegexp(isbn)) {
      return false;
    }

    int pocetZnaku = isbn.length();
    if (pocetZnaku != Isbn10Validator.WITH_CHECKSUM_LENGTH) {
      return false;
    }

    // Without last digit
    String withoutChecksum = isbn.substring(0, Isbn10Validator.WITHOUT_CHECKSUM_LENGTH);
    // Compute the last digit
    char computedChecksum = computeIsbn10CheckDigit(withoutChecksum);
    // Compared as a char so a final 'X' is matched literally; normalize has already uppercased it.
    char actualChecksum = isbn.charAt(Isbn10Validator.WITH_CHECKSUM_LENGTH - 1);
    return computedChecksum == actualChecksum;
  }

  static boolean isValidRegexp(String isbn) {
    return isbn.matches(RecordConstants.ISBN_WITHOUT_MINUSES);
  }

  public static char computeIsbn10CheckDigit(@NonNull String nineCharsIsbn) {
    if (nineCharsIsbn.length() != Isbn10Validator.WITHOUT_CHECKSUM_LENGTH) {
      throw new IllegalStateException("Given value '%s' is not an isbn/issn 10 without check digit char".formatted(nineCharsIsbn));
    }
    // Nine digits always fit in an int (at most 999999999); a non-digit throws
    // NumberFormatException.
    int n = Integer.parseInt(nineCharsIsbn);
    int sum = 0;
    // Digits are read from the right, so the last digit gets weight 2 and the first gets 10.
    // Example: "030640615" sums to 130, and 130 % 11 = 9 gives check digit 11 - 9 = 2.
    for(int i = 2; i <= 10; i++) {
      int digit = n % 10;
      sum += i * digit;
      n = n / 10;
    }
    // A remainder of 1 would give 10, which is written as 'X'; a remainder of 0 would give 11,
    // which maps to '0'.
    if (sum % 11 == 1) {
      return 'X';
    }
    else if (sum % 11 == 0) {
      return '0';
    }
    else {
      // Remainders 2 to 10 leave a single digit from 9 down to 1, so the first char is the whole
      // value.
      return String.valueOf((11 - sum % 11)).charAt(0);
    }
  }

}
