/*
 * Holds a document record whose title, subtitle, author and ISBN are read from the record's own
 * field data through query(...) unless an explicit value takes precedence. Lombok generates the
 * remaining getters and setters, which RichDocumentRowMapper fills from database columns. Most
 * capability flags defer to the record's Fond. The static testing factories build ready documents
 * with a monography fond and finished-cataloguing status.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.record.BasicRecord;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.io.Serializable;
import java.time.Instant;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.springframework.lang.Nullable;

@Getter
@Setter
public class RichDocumentImpl extends BasicRecord implements RichDocument, Serializable {

  /**
   * One instance is shared by every document. isDownloadable asks it for links on each call rather
   * than storing a flag.
   */
  private static final DownloadLinkResolver DOWNLOAD_LINK_RESOLVER = new DownloadLinkResolverBy856Fields();

  /**
   * Uses the id's text as the name, so a document with a given UUID is named after that UUID
   * string.
   */
  static public RichDocumentImpl testing(@NonNull UUID id, @NonNull Integer kindedId) {
    return testing(id, kindedId, id.toString());
  }

  static public RichDocumentImpl testing(@NonNull UUID id, @NonNull Integer kindedId, @NonNull String name) {
    RichDocumentImpl d = new RichDocumentImpl(id, kindedId, Fond.testingMonography());
    d.setName(name);
    d.setAuthor("Nějaký author");
    d.setStatus(RecordStatus.FINISHED_CATALOGING);
    return d;
  }

  private String author;
  private Isbn isbn;
  private String publisher;
  private int publicationYear;
  private IdentifiedFile cover;
  private boolean withForeignOccurrences;
  private Integer directoryId;
  private Instant lastUpdateDate;

  public RichDocumentImpl(@NonNull UUID id, @Nullable Integer kindedId, @NonNull Fond fond) {
    super(id, kindedId, fond);
  }

  @Override
  public String getName() {
    // Field data under "245.a" takes precedence over the name held by BasicRecord. The inherited
    // name is used only when that query finds nothing.
    ValFieldGroup query = query("245.a");
    if (query.isAny()) {
      return RecordDetailHtmlWithoutLinksPrinter.printGroup(query.purify());
    }
    return super.getName();
  }

  @Override
  public String getSubTitle() {
    return RecordDetailPlainHtmlPrinter.printGroup(query("245.bnp").purify());
  }

  @Override
  public String getAuthor() {
    // An explicitly set author wins, so the row mapper's autor column overrides the raw "245.c"
    // field value returned otherwise.
    if (author != null) {
      return author;
    }
    return query("245.c").getRaw();
  }

  @Override
  public void setAuthor(String author) {
    this.author = StringUtil.notBlankTrimmedString(author);
  }

  @Override
  public Isbn getIsbn() {
    // A valid stored ISBN is returned as it is. Otherwise the value queried as "20#0.a#0" is
    // parsed and cached in the field, replacing any invalid one. With no "20.a" data the result is
    // null even when an invalid ISBN was set.
    if (isbn != null && isbn.isValid()) {
      return isbn;
    }
    if (query("20.a").isAny()) {
      isbn = new Isbn(query("20#0.a#0").getRaw());
      return isbn;
    }
    return null;
  }

  @Override
  public void setIsbn(Isbn isbn) {
    this.isbn = isbn;
  }

  @Override
  public void setIsbn(String isbnString) {
    this.isbn = new Isbn(isbnString);
  }

  @Override
  public void setPublisher(String publisher) {
    this.publisher = StringUtil.notBlankTrimmedString(publisher);
  }

  @Override
  public boolean isDownloadable() {
    return !DOWNLOAD_LINK_RESOLVER.resolveLinks(this).isEmpty();
  }

  @Override
  public boolean isPeriodical() {
    return getFond().isPeriodical();
  }

  @Override
  public boolean canHasArticles() {
    // Fixed true for every document regardless of fond, and the same holds for canHasParts.
    return true;
  }

  @Override
  public boolean canHasParts() {
    return true;
  }

  @Override
  public boolean isExemplarable() {
    return getFond().isWithExemplars();
  }

  @Override
  public boolean isVolumeable() {
    // Follows the same fond flag as isPeriodical.
    return getFond().isPeriodical();
  }

}
