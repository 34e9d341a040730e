/*
 * Parses a JSON restriction tree recursively by the keys each object holds. The and/or arrays
 * become junctions, not wraps one nested node, raw keeps its text, and an object with a field
 * becomes a term whose matcher is chosen by further keys. Fields are resolved through Jackson's
 * own SearchField deserialization. Matcher values stay as plain Jackson-bound objects, leaving
 * their typing to later stages. Unknown shapes fail with IllegalStateException.
 */
package cz.sollania.portaro.search.restriction.convert;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Between;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Reads a restriction in the form written by {@link RestrictionSerializer}; the field of a term is
 * read as a search field (by its id) and matcher values are left as simple JSON values (string,
 * number, boolean, list of them).
 */
public class RestrictionDeserializerWithSearchFields extends StdDeserializer<Restriction> {

    public RestrictionDeserializerWithSearchFields() {
        super(Restriction.class);
    }

    @Override
    public Restriction<SearchField> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The whole input is read into a tree first, so keys can be tested in a fixed order
        // whatever their order in the JSON.
        return read(ctxt.readTree(p), ctxt);
    }

    private Restriction<SearchField> read(JsonNode node, DeserializationContext ctxt) throws IOException {
        // Keys are checked in this fixed order, and the first present one decides: {"and": [...],
        // "field": ...} becomes a conjunction and its field is ignored.
        if (node.has("and")) {
            return new Conjunction<>(readItems(node.get("and"), ctxt));
        }
        if (node.has("or")) {
            return new Disjunction<>(readItems(node.get("or"), ctxt));
        }
        if (node.has("not")) {
            return new Not<>(read(node.get("not"), ctxt));
        }
        if (node.has("raw")) {
            return new RawRestriction<>(node.get("raw").asText());
        }
        if (node.has("field")) {
            return new Term<>(readField(node.get("field"), ctxt), readMatcher(node, ctxt));
        }
        throw new IllegalStateException("Unknown restriction %s".formatted(node));
    }

    private List<Restriction<SearchField>> readItems(JsonNode arrayNode, DeserializationContext ctxt) throws IOException {
        List<Restriction<SearchField>> items = new ArrayList<>();
        // Items keep their JSON order, and each is read by the same recursive read.
        for (JsonNode item : arrayNode) {
            items.add(read(item, ctxt));
        }
        return items;
    }

    private SearchField readField(JsonNode fieldNode, DeserializationContext ctxt) throws IOException {
        // The field may be given as its id directly or as an object holding an id, e.g. "title" or
        // {"id": "title"}; both resolve the same way.
        JsonNode idNode = fieldNode.isObject() ? fieldNode.get("id") : fieldNode;
        return ctxt.readTreeAsValue(idNode, SearchField.class);
    }

    private SearchMatcher readMatcher(JsonNode termNode, DeserializationContext ctxt) throws IOException {
        // Matcher keys are tried in this order and the first present one wins. The eqWords and
        // startsWithWords matchers keep their value as text via asText; eq, between and in values
        // go through readValue.
        if (termNode.has("eq")) {
            return new Eq<>(readValue(termNode.get("eq").get("value"), ctxt));
        }
        if (termNode.has("eqWords")) {
            return new EqWords(termNode.get("eqWords").get("value").asText());
        }
        if (termNode.has("startsWithWords")) {
            return new StartsWithWords(termNode.get("startsWithWords").get("value").asText());
        }
        if (termNode.has("between")) {
            JsonNode between = termNode.get("between");
            // A missing from or to gives a null bound through readValue.
            return new Between<>(readValue(between.get("from"), ctxt), readValue(between.get("to"), ctxt));
        }
        if (termNode.has("in")) {
            List<Object> values = new ArrayList<>();
            for (JsonNode item : termNode.get("in").get("value")) {
                values.add(readValue(item, ctxt));
            }
            return new In<>(values);
        }
        throw new IllegalStateException("Unknown matcher of term %s".formatted(termNode));
    }

    private @Nullable Object readValue(@Nullable JsonNode valueNode, DeserializationContext ctxt) throws IOException {
        // An absent node and an explicit JSON null both become Java null, so they cannot be told
        // apart afterwards.
        if (valueNode == null || valueNode.isNull()) {
            return null;
        }
        return ctxt.readTreeAsValue(valueNode, Object.class);
    }
}
