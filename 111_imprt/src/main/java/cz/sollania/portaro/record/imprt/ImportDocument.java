/*
 * Input data of a document to import; authors() must not be null, since callers call isEmpty on
 * it.
 */
package cz.sollania.portaro.record.imprt;

import java.util.List;

import lombok.NonNull;

public interface ImportDocument {

    @NonNull String title();

    List<String> authors();

    String isbn();

    Integer publicationYear();

    String publisher();

    String edition();

    String publicationPlace();

}
