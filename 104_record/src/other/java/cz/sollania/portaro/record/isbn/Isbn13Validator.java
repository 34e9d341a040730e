/*
 * Checks ISBN-13 strings. After normalization, a value must match the shared ISBN pattern, be
 * exactly 13 chars long, and end with the EAN-13 checksum of its first twelve. Isbn also uses the
 * static checksum helper to build the 978, 979 and 977 forms.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.RecordConstants;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class Isbn13Validator implements IsbnValidator {

  public final static int WITH_CHECKSUM_LENGTH = 13;
  public final static int WITHOUT_CHECKSUM_LENGTH = 12;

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
    if (pocetZnaku != Isbn13Validator.WITH_CHECKSUM_LENGTH) {
      return false;
    }

    // Without last digit
    String withoutChecksum = isbn.substring(0, Isbn13Validator.WITHOUT_CHECKSUM_LENGTH);
    // Compute the last digit
    int computedChecksum = computeEan13Checksum(withoutChecksum);
    // A letter in the last place maps to a numeric value of 10 or more, so it can never equal the
    // 0 to 9 checksum.
    int actualChecksum = Character.getNumericValue(isbn.charAt(Isbn13Validator.WITH_CHECKSUM_LENGTH - 1));
    return computedChecksum == actualChecksum;
  }

  static boolean isValidRegexp(String isbn) {
    return isbn.matches(RecordConstants.ISBN_WITHOUT_MINUSES);
  }

  public static int computeEan13Checksum(@NonNull String twelveCharsEan) {
    if (twelveCharsEan.length() != Isbn13Validator.WITHOUT_CHECKSUM_LENGTH) {
      throw new IllegalStateException("Given value '%s' is not an isbn/issn 13 without check digit char".formatted(twelveCharsEan));
    }
    int tot = 0;
    // Weights alternate 1 and 3 from the left. Example: "978030640615" sums to 93, and 93 % 10 = 3
    // gives checksum 10 - 3 = 7.
    for (int i = 0; i < twelveCharsEan.length(); i++) {
      // Any non-digit character throws NumberFormatException.
      int digit = Integer.parseInt(twelveCharsEan.substring(i, i + 1));
      tot += (((i % 2) == 0) ? digit : digit * 3);
    }
    var checksum = 10 - (tot % 10);
    // A sum that is a multiple of 10 would give 10, so it is folded to 0 to keep a single digit.
    if (checksum == 10) {
      checksum = 0;
    }
    return checksum;
  }

}
