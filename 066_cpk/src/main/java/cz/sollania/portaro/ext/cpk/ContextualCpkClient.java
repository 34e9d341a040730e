/*
 * Declares free-text search, field-based search and fetch-by-id against CPK, each taking a scope
 * that the implementation uses to pick its settings. SearchField holds the raw field name sent to
 * the service. Its type parameter only tags which value type a CpkSearchFieldValuePair should
 * carry with it.
 */
package cz.sollania.portaro.ext.cpk;

import cz.sollania.portaro.commons.object.ValuableRecord;
import cz.sollania.portaro.ext.cpk.model.CpkRecord;
import cz.sollania.portaro.ext.cpk.model.CpkSearchResult;

import jakarta.validation.constraints.NotBlank;

import java.util.List;

import lombok.NonNull;

public interface ContextualCpkClient<SCOPE> {

    @NonNull CpkSearchResult searchByQ(@NonNull SCOPE scope, @NonNull String q);

    @NonNull CpkSearchResult search(@NonNull SCOPE scope, @NonNull List<CpkSearchFieldValuePair<?>> fieldValuePairs, int page, int limit);

    @NonNull CpkRecord getRecordById(@NonNull SCOPE scope, @NonNull String id);

    record SearchField<VALUE>(@NonNull String value) implements ValuableRecord<String> {
        /**
         * DynamicContextualCpkClient matches this marker by reference identity and sends its value
         * as bare text, without a field-name prefix.
         */
        public static final SearchField<@NotBlank String> WHATEVER = new SearchField("--virtual-whatever");

        public static final SearchField<@NotBlank String> ISBN = new SearchField("isbn");

        public static final SearchField<@NotBlank String> ISSN = new SearchField("issn");

        public static final SearchField<@NotBlank String> TITLE = new SearchField("title");

        public static final SearchField<@NotBlank String> AUTHOR = new SearchField("author");

        /**
         * Declared with a String value type, although DynamicContextualCpkClient also formats
         * Integer values into the same quoted form.
         */
        public static final SearchField<@NotBlank String> PUBLICATION_YEAR = new SearchField("publishDate_txt_mv");

        public static final SearchField<@NotBlank String> ZISKEJ_SUPPORTED_TYPE = new SearchField("ziskej_facet_mv");
    }

}
