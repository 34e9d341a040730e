/*
 * Runtime exception for a failed cover lookup on a record, carrying the record, the service that
 * failed and a reason code taken from the string constants below. The reason also picks the
 * localized message text, so each constant is a message-key suffix, and severity is fixed at 2 for
 * every instance.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.SeveritedException;
import cz.sollania.portaro.record.Record;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class CoverSearchException extends RuntimeException
    implements SeveritedException, UserFriendlyException {

  public static final String CHYBEJICI_ISBN = "noIsbn";
  @SuppressWarnings("java:S1192")
  public static final String NO_IDENTIFIER = "noIdentifier";
  public static final String CHYBEJICI_OBALKA = "noCover";
  public static final String CONNECTION_PROBLEM = "connectionProblem";
  public static final String DOCASNE_ZABLOKOVANO = "temporaryBlocked";
  public static final String NOT_A_DOCUMENT = "notADocument";

  @NonNull
  private final Record record;
  @NonNull
  private final String service;
  @NonNull
  private final String reason;
  private final int severity = 2;
  @NonNull
  private final Text text;

  public CoverSearchException(@NonNull Record record, @NonNull String service, @NonNull String reason) {
    super("Cover search problem: %s".formatted(reason));
    this.record = record;
    this.service = service;
    this.reason = reason;
    // Any reason string is appended as is, e.g. reason noCover gives the key
    // detail.CoverLoadProblem.noCover.
    text = Texts.ofMessageCoded("detail.CoverLoadProblem." + reason);
  }
}
