/*
 * Plain immutable carrier for import data; title and authors are required, while the other values
 * may be null, in which case the filler skips them.
 */
package cz.sollania.portaro.record.imprt;

import java.util.List;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record SimpleImportDocument(
        @NonNull String title,
        @NonNull List<String> authors,
        @Nullable String isbn,
        @Nullable Integer publicationYear,
        @Nullable String publisher,
        @Nullable String edition,
        @Nullable String publicationPlace
) implements ImportDocument{
}
