/*
 * One parsed CSV row holding exemplar identifiers and bibliographic fields; Jackson binds columns
 * to components by name, so component order need not match the column order.
 */
package cz.sollania.portaro.exemplar.imprt.csv;

import lombok.NonNull;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@FieldNameConstants
public record CsvDocument(
        @Nullable String accessNumber,
        @Nullable String signature,
        @Nullable String barCode,
        @NonNull String title,
        @Nullable String author,
        @Nullable String isbn,
        @Nullable Integer publicationYear,
        @Nullable String publisher,
        @Nullable String edition,
        @Nullable String publicationPlace,
        @Nullable Integer exemplarCount
) {
    @Override
    public String toString() {
        // A null author prints as the text "null" in this label.
        return title + " - " + author;
    }

}
