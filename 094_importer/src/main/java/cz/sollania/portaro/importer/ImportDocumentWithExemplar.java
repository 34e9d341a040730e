/*
 * Immutable Lombok value for one imported item: bibliographic data read through ImportDocument,
 * plus exemplar identifiers and a count. Only title and authors are required to be non-null.
 */
package cz.sollania.portaro.importer;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

import org.springframework.lang.Nullable;

@Value
public class ImportDocumentWithExemplar implements ImportDocument {

    @Nullable
    String accessNumber;
    @Nullable
    String signature;
    @Nullable
    String barCode;

    @NonNull
    String title;

    @NonNull
    List<String> authors;

    @Nullable
    String isbn;

    @Nullable
    Integer publicationYear;

    @Nullable
    String publisher;

    @Nullable
    String edition;

    @Nullable
    String publicationPlace;

    @Nullable
    Integer exemplarCount;
}
