/*
 * Read-only view of a document's bibliographic data, where only the title is declared non-null.
 */
package cz.sollania.portaro.importer;

import java.util.List;

import lombok.NonNull;

public interface ImportDocument {

  @NonNull
  String getTitle();

  List<String> getAuthors();

  String getIsbn();

  Integer getPublicationYear();

  String getPublisher();

  String getEdition();

  String getPublicationPlace();

}
