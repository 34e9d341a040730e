/*
 * Turns map-backed search parameters into a Z-server query string in two steps: createRestriction
 * assembles a conjunction of terms from the parameters, and the injected converter renders that
 * restriction as text. The search kind picks the branch. Document searches combine several
 * optional criteria, while authority searches use only the free query and the name. Each present
 * criterion becomes one term, and all of them must hold together. Invalid ISBN or ISSN input stays
 * in the query as a term that matches nothing rather than being dropped.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.isbn.Isbn;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

@AllArgsConstructor
public class ZServerQueryBuilder {
    
    /**
     * Renders the finished restriction tree into the string that build returns; the
     * Lombok-generated constructor rejects a null converter.
     */
    @NonNull
    private final Converter<Restriction<? extends SearchField>, String> restrictionToZSearchRestrictionConverter;

    /**
     * Default wiring uses the in-memory field loader, so each search field is translated through
     * the fixed table in ZServerQueryFieldLoaderInMemory.
     */
    public ZServerQueryBuilder() {
        this(new RestrictionToZServerQueryConverter(new ZServerQueryFieldLoaderInMemory()));
    }

    /**
     * Exceptions from createRestriction, such as an undefined kind, leave build before any
     * conversion happens.
     */
    public String build(MapBackedParams p) {
        Restriction<SearchField> restriction = createRestriction(p);
        return restrictionToZSearchRestrictionConverter.convert(restriction);
    }

    /**
     * "document" is checked before "authority", so a kind that contains both is built as a
     * document query. A kind that contains neither throws IllegalStateException. A record search
     * (kind "record", as the record pickers search) names the kind by its subkind, or without one
     * by the kind of the searched Z-server.
     */
    private Restriction<SearchField> createRestriction(MapBackedParams p) {
        // A non-null subkind wins over the kind, so kind [document] with subkind [authority]
        // builds an authority query.
        List<String> kinds = p.hasNotNull(CoreSearchParams.SUBKIND) ? p.get(CoreSearchParams.SUBKIND) : p.get(CoreSearchParams.KIND);
        // List.copyOf takes an unmodifiable copy of the datasource's supported subkinds; if that
        // set holds both document and authority, the document branch below wins.
        if (kinds.contains("record") && p.get(RecordConstants.SearchParams.DATASOURCE) instanceof ZServerDatasource datasource) {
            kinds = List.copyOf(datasource.supportedSubkinds());
        }

        if (kinds.contains("document")) {

            Conjunction<SearchField> conjunction = new Conjunction<>();

            // The free query uses EqWords, unlike the exact Eq used for name, author and year
            // below.
            if (p.has(CoreSearchParams.Q)) {
                conjunction.add(new Term<>(RecordConstants.SearchFields.DOCUMENT_ALL, new EqWords((String) p.get(CoreSearchParams.Q))));
            }

            // A valid ISBN is normalized before matching. An invalid one adds the no-match term,
            // and since the conjunction requires every term, the whole query then finds nothing
            // instead of ignoring the bad number.
            if (p.has(RecordConstants.SearchParams.ISBN)) {
                String value = p.get(RecordConstants.SearchParams.ISBN);
                if (IsbnChecker.isValidIsbn(value)) {
                    var isbn = new Isbn(value);
                    String trimmedIsbn = isbn.getNormalizedValue();
                    conjunction.add(new Term<>(RecordConstants.SearchFields.DOCUMENT_ISBN, new Eq(trimmedIsbn)));
                }
                else { // invalid ISBN
                    conjunction.add(createFalseRestriction());
                }
            }

            if (p.has(RecordConstants.SearchParams.ISSN)) {
                String value = p.get(RecordConstants.SearchParams.ISSN);
                if (IsbnChecker.isValidIssn(value)) {
                    var isbn = new Isbn(value);
                    String trimmedIsbn = isbn.getNormalizedValue();
                    conjunction.add(new Term<>(RecordConstants.SearchFields.DOCUMENT_ISSN, new Eq(trimmedIsbn)));
                }
                else { // invalid ISSN
                    conjunction.add(createFalseRestriction());
                }
            }

            // ISBN is tried first, so a value valid as both is searched only in the ISBN field;
            // the combined DOCUMENT_ISBN_OR_ISSN field is not used here.
            if (p.has(RecordConstants.SearchParams.ISBN_OR_ISSN)) {
                String value = p.get(RecordConstants.SearchParams.ISBN_OR_ISSN);
                if (IsbnChecker.isValidIsbn(value)) {
                    var isbn = new Isbn(value);
                    var trimmedIsbn = isbn.getNormalizedValue();
                    conjunction.add(new Term<>(RecordConstants.SearchFields.DOCUMENT_ISBN, new Eq(trimmedIsbn)));
                }
                else if (IsbnChecker.isValidIssn(value)) {
                    var isbn = new Isbn(value);
                    var trimmedIssn = isbn.getNormalizedValue();
                    conjunction.add(new Term<>(RecordConstants.SearchFields.DOCUMENT_ISSN, new Eq(trimmedIssn)));
                }
                else { // invalid ISBN, invalid ISSN
                    conjunction.add(createFalseRestriction());
                }
            }

            if (p.has(CoreSearchParams.NAME)) {
                conjunction.add(new Term<>(StaticSearchFields.NAME, new Eq(p.get(CoreSearchParams.NAME))));
            }

            if (p.has(RecordConstants.SearchParams.AUTHOR)) {
                conjunction.add(new Term<>(RecordConstants.SearchFields.AUTHOR, new Eq(p.get(RecordConstants.SearchParams.AUTHOR))));
            }

            if (p.has(RecordConstants.SearchParams.PUBLICATION_YEAR)) {
                conjunction.add(new Term<>(RecordConstants.SearchFields.DOCUMENT_YEAR, new Eq(p.get(RecordConstants.SearchParams.PUBLICATION_YEAR))));
            }

            return conjunction;
        }

        else if (kinds.contains("authority")) {

            // Unlike the document branch, an authority search with neither Q nor NAME fails here
            // with IllegalStateException.
            Assert.state(p.has(CoreSearchParams.Q) || p.has(CoreSearchParams.NAME), "Query is not specified");

            // Q is matched word by word against all authority fields, and NAME is matched exactly
            // against the authority name field.
            return new Conjunction<SearchField>()
                .addIf(p.has(CoreSearchParams.Q), () -> new Term<>(RecordConstants.SearchFields.AUTHORITY_ALL, new EqWords((String) p.get(CoreSearchParams.Q))))
                .addIf(p.has(CoreSearchParams.NAME), () -> new Term<>(RecordConstants.SearchFields.AUTHORITY_NAME, new Eq(p.get(CoreSearchParams.NAME))));
        }

        else {
            throw new IllegalStateException("Search type is not defined in parameters");
        }
    }

    /**
     * Uses DOCUMENT_ISBN, which the in-memory loader maps, so this dummy term converts like a real
     * ISBN term.
     */
    private Term<BasicSearchField> createFalseRestriction() {
        // ISBN that matches no record
        return new Term<>(RecordConstants.SearchFields.DOCUMENT_ISBN, new Eq("0000000000000"));
    }
}
