/*
 * One parsed import entry: bibliographic data for a record plus one exemplar description. Only
 * title, authors and exemplar are non-null. A null exemplarCount is treated as 1 when exemplars
 * are saved.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.record.imprt.ImportDocument;

import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record ImportDocumentWithExemplar(
        @NonNull String title,
        @NonNull List<String> authors,
        @Nullable String isbn,
        @Nullable Integer publicationYear,
        @Nullable String publisher,
        @Nullable String edition,
        @Nullable String publicationPlace,
        @Nullable Integer exemplarCount,
        @NonNull ImportExemplar exemplar
) implements ImportDocument {
}
