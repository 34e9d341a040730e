/*
 * Wraps another restriction deserializer and, once it has produced a tree, rebuilds that tree with
 * typed matcher values. The datatype of each term is looked up from its search field, and the
 * values of its eq, in and between matchers are converted to that datatype. Junctions and
 * negations are rebuilt around their modified children; other nodes and matchers pass through
 * unchanged. The decorated deserializer must produce restrictions over SearchField, because its
 * result is cast to that without a check.
 */
package cz.sollania.portaro.search.restriction.deserialize.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.search.field.DatatypeBySearchFieldLoader;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Junction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Between;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import java.io.IOException;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Deserializes by the decorated deserializer, then converts the simple values of the matchers of
 * each term (eq, in, between) to objects of the datatype of the term's search field (e.g. fond id
 * to fond). Word matchers keep their text.
 */
public class RestrictionDeserializerPostModifyingDecorator extends StdDeserializer<Restriction> {

    /**
     * Builds the untyped tree; this class never parses JSON itself.
     */
    @NonNull
    private final JsonDeserializer<? extends Restriction> decorated;
    @NonNull
    private final DatatypableStringConverter datatypableStringConverter;
    @NonNull
    private final DatatypeBySearchFieldLoader datatypeBySearchFieldLoader;

    public RestrictionDeserializerPostModifyingDecorator(@NonNull JsonDeserializer<? extends Restriction> decorated,
                                                         @NonNull DatatypableStringConverter datatypableStringConverter,
                                                         @NonNull DatatypeBySearchFieldLoader datatypeBySearchFieldLoader) {
        super(Restriction.class);
        this.decorated = decorated;
        this.datatypableStringConverter = datatypableStringConverter;
        this.datatypeBySearchFieldLoader = datatypeBySearchFieldLoader;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Restriction deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The cast is unchecked at runtime; a term whose field is not a SearchField would fail
        // only when modify reads its field.
        return modify((Restriction<SearchField>) decorated.deserialize(p, ctxt));
    }

    @SuppressWarnings("unchecked")
    private Restriction<SearchField> modify(Restriction<? extends SearchField> restriction) {
        // The tree is rebuilt rather than changed in place: each conjunction, disjunction, not and
        // term becomes a new object, working depth first.
        if (restriction instanceof Conjunction<? extends SearchField> conjunction) {
            return new Conjunction<>(modifyItems(conjunction));
        }
        if (restriction instanceof Disjunction<? extends SearchField> disjunction) {
            return new Disjunction<>(modifyItems(disjunction));
        }
        if (restriction instanceof Not<? extends SearchField> not) {
            return new Not<>(modify(not.getValue()));
        }
        if (restriction instanceof Term<? extends SearchField> term) {
            // The datatype is looked up once per term and shared by all values of its matcher,
            // e.g. both bounds of a between.
            ScalarDatatype datatype = datatypeBySearchFieldLoader.getBySearchField(term.getField());
            return new Term<>(term.getField(), modifyMatcher(term.getMatcher(), datatype));
        }
        // Raw, false and any other restrictions are returned as they are, through an unchecked
        // cast.
        return (Restriction<SearchField>) restriction;
    }

    private List<Restriction<SearchField>> modifyItems(Junction<? extends SearchField> junction) {
        return junction.getItems().stream().map(this::modify).toList();
    }

    private SearchMatcher modifyMatcher(SearchMatcher matcher, ScalarDatatype datatype) {
        if (matcher instanceof Eq<?> eq) {
            return new Eq<>(convert(eq.getValue(), datatype));
        }
        if (matcher instanceof In<?> in) {
            // Each value of an in is converted on its own, keeping the list order.
            return new In<>(in.getValue().stream().map(value -> convert(value, datatype)).toList());
        }
        if (matcher instanceof Between<?> between) {
            return new Between<>(convert(between.getFrom(), datatype), convert(between.getTo(), datatype));
        }
        return matcher;
    }

    private @Nullable Object convert(@Nullable Object value, ScalarDatatype datatype) {
        return datatypableStringConverter.convertFromSimpleTypePreservingStructure(value, datatype);
    }
}
