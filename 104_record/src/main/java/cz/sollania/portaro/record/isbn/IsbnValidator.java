/*
 * Common contract for the format checks, plus a normalize helper that the ISBN validators share.
 */
package cz.sollania.portaro.record.isbn;

import lombok.NonNull;

public interface IsbnValidator {
  boolean isValid(@NonNull String isbn);

  /**
   * Example: "12-3x (pb)" is cut before '(' to "12-3x ", then becomes "123X" after hyphen removal,
   * uppercasing and trimming.
   */
  static String normalize(String isbn) {
    if (isbn.indexOf('(') >= 0) {
      isbn = isbn.substring(0, isbn.indexOf('('));
    }
    return isbn.replace("-", "").toUpperCase().trim();
  }
}
