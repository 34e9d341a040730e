/*
 * Adds the values that export views read to a rich document: linked main authors, plus
 * table-of-contents text and link, either of which may be null.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.record.document.RichDocument;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface ExportingDocument extends RichDocument {

  @NonNull List<LabeledIdentified<UUID>> getMainAuthors();

  @Nullable String getTocContent();

  @Nullable String getTocUrl();

}
