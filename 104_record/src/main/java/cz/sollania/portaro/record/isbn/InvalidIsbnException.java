/*
 * Unchecked exception for a string that fails ISBN validation; the log message embeds the rejected
 * input, while the user-facing text is a fixed phrase that leaves the input out.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;

public class InvalidIsbnException extends RuntimeException implements UserFriendlyException, SeveritedException {

  public InvalidIsbnException(String isbn) {
    super("Invalid Isbn: %s".formatted(isbn));
  }

  @Override
  public Text getText() {
    return Texts.ofNative("Invalid ISBN");
  }

  @Override
  public int getSeverity() {
    return 2;
  }
}
