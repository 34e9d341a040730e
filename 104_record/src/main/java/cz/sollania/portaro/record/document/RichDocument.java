/*
 * Contract for a rich document record: author, subtitle, ISBN, publisher and publication year,
 * plus capability flags such as periodical, downloadable or exemplar-holding. RichDocumentImpl
 * implements it and RichDocumentProxy forwards it.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.isbn.Isbn;

import java.io.Serializable;

public interface RichDocument extends RichRecord, Document, Serializable {

  String getSubTitle();

  String getAuthor();

  void setAuthor(String autor);

  Isbn getIsbn();

  void setIsbn(Isbn isbn);

  /**
   * Lets callers pass raw text. RichDocumentImpl wraps it in a new Isbn without checking validity.
   */
  void setIsbn(String isbnString);

  String getPublisher();

  void setPublisher(String publisher);

  int getPublicationYear();

  void setPublicationYear(int publicationYear);

  boolean isPeriodical();

  boolean canHasArticles();

  boolean canHasParts();

  boolean isDownloadable();

  boolean isExemplarable();

  boolean isVolumeable();

  void setWithForeignOccurrences(boolean canHaveForeignOccurrences);

  boolean isWithForeignOccurrences();
}
