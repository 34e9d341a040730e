/*
 * Wraps another RichDocument together with an exports map and passes every document-specific
 * getter and setter straight to the wrapped target. Setters therefore change the target itself,
 * and reads show its current state, including values RichDocumentImpl derives from field data.
 * ExportingRecord, which receives the target and map in the constructor, handles everything not
 * overridden here.
 */
package cz.sollania.portaro.record.document;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.isbn.Isbn;

import java.time.Instant;
import java.util.Map;

import lombok.NonNull;

public class RichDocumentProxy extends ExportingRecord implements RichDocument {

  /**
   * The target must be a RichDocument because getTarget casts whatever ExportingRecord holds back
   * to that type.
   */
  public RichDocumentProxy(@NonNull RichDocument target, @NonNull Map<String, String> exports) {
    super(target, exports);
  }

  @Override
  @JsonIgnore
  @NonNull
  protected RichDocument getTarget() {
    return (RichDocument) super.getTarget();
  }

  @Override
  public String getAuthor() {
    return getTarget().getAuthor();
  }

  @Override
  public String getSubTitle() {
    return getTarget().getSubTitle();
  }

  @Override
  public Isbn getIsbn() {
    return getTarget().getIsbn();
  }

  @Override
  public boolean isDownloadable() {
    return getTarget().isDownloadable();
  }

  /**
   * Writes reach the target directly, so other holders of that document see the change too.
   */
  @Override
  public void setAuthor(String autor) {
    getTarget().setAuthor(autor);
  }

  @Override
  public void setIsbn(Isbn isbn) {
    getTarget().setIsbn(isbn);
  }

  @Override
  public void setIsbn(String isbnString) {
    getTarget().setIsbn(isbnString);
  }

  @Override
  public String getPublisher() {
    return getTarget().getPublisher();
  }

  @Override
  public void setPublisher(String publisher) {
    getTarget().setPublisher(publisher);
  }

  @Override
  public int getPublicationYear() {
    return getTarget().getPublicationYear();
  }

  @Override
  public void setPublicationYear(int publicationYear) {
    getTarget().setPublicationYear(publicationYear);
  }

  /**
   * The directory, cover and last update date accessors come from RichDocument's supertypes, not
   * its own declarations. They are still forwarded, so the proxy exposes the same stored values as
   * RichDocumentImpl's Lombok accessors.
   */
  @Override
  public Integer getDirectoryId() {
    return getTarget().getDirectoryId();
  }

  @Override
  public void setDirectoryId(Integer directoryId) {
    getTarget().setDirectoryId(directoryId);
  }

  @Override
  public IdentifiedFile getCover() {
    return getTarget().getCover();
  }

  @Override
  public void setCover(IdentifiedFile cover) {
    getTarget().setCover(cover);
  }

  @Override
  public boolean isPeriodical() {
    return getTarget().isPeriodical();
  }

  @Override
  public boolean canHasArticles() {
    return getTarget().canHasArticles();
  }

  @Override
  public boolean canHasParts() {
    return getTarget().canHasParts();
  }

  @Override
  public boolean isExemplarable() {
    return getTarget().isExemplarable();
  }

  @Override
  public boolean isVolumeable() {
    return getTarget().isVolumeable();
  }

  /**
   * The flag is stored only on the target. The parameter name differs from the getter's, but both
   * refer to the same value.
   */
  @Override
  public void setWithForeignOccurrences(boolean canHaveForeignOccurrences) {
    getTarget().setWithForeignOccurrences(canHaveForeignOccurrences);
  }

  @Override
  public boolean isWithForeignOccurrences() {
    return getTarget().isWithForeignOccurrences();
  }

  @Override
  public Instant getLastUpdateDate() {
    return getTarget().getLastUpdateDate();
  }

  @Override
  public void setLastUpdateDate(Instant lastUpdateDate) {
    getTarget().setLastUpdateDate(lastUpdateDate);
  }
}
