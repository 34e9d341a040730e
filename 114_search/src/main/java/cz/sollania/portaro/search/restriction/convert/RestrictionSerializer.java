/*
 * Turns a restriction tree into nested JSON objects through Jackson. serialize picks a helper by
 * the restriction's runtime type, and each helper writes one small object keyed by an operator
 * name ("and", "or", "not", "raw", or "field" plus a matcher name). Child values such as junction
 * items, the negated restriction and the matcher are handed back to the generator with
 * writeObjectField, so Jackson's usual serializer lookup renders them. A restriction, junction or
 * matcher type outside the handled set raises UnsupportedOperationException.
 */
package cz.sollania.portaro.search.restriction.convert;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Junction;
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

public class RestrictionSerializer extends StdSerializer<Restriction> {
    public RestrictionSerializer() {
        super(Restriction.class);
    }

    /**
     * Junction is tested first, so any junction goes to serializeJunction whatever else it
     * implements. For example, a Not wrapping a Term comes out as {"not": <term JSON>}.
     */
    public void serialize(Restriction restriction, JsonGenerator gen, SerializerProvider provider) throws IOException {
        if (restriction instanceof Junction) {
            this.serializeJunction((Junction) restriction, gen, provider);
        } else if (restriction instanceof Term) {
            this.serializeTerm((Term) restriction, gen, provider);
        } else if (restriction instanceof Not) {
            this.serializeNot((Not) restriction, gen, provider);
        } else if (restriction instanceof RawRestriction) {
            this.serializeRawRestriction((RawRestriction) restriction, gen, provider);
        } else {
            throw new UnsupportedOperationException(String.format("Restriction type %s is not supported", restriction.getClass().getSimpleName()));
        }
    }

    /**
     * A Conjunction of two terms becomes {"and": [<term>, <term>]}, and a Disjunction uses "or".
     * The type check runs before writeStartObject, so an unsupported junction subtype fails
     * without leaving an unclosed object in the output.
     */
    private void serializeJunction(Junction junction, JsonGenerator gen, SerializerProvider provider) throws IOException {
        String field;
        if (junction instanceof Conjunction) {
            field = "and";
        } else {
            if (!(junction instanceof Disjunction)) {
                throw new UnsupportedOperationException(String.format("%s is not supported for serializing", junction.getClass().getSimpleName()));
            }

            field = "or";
        }

        gen.writeStartObject();
        gen.writeObjectField(field, junction.getItems());
        gen.writeEndObject();
    }

    /**
     * Output has two keys, for example {"field": <key>, "eq": <matcher>}, where the matcher's JSON
     * name depends on its class. The key is written as an Object, so its own serializer decides
     * how it appears. The unsupported-matcher check runs before anything is written.
     */
    private void serializeTerm(Term term, JsonGenerator gen, SerializerProvider provider) throws IOException {
        Object key = term.getField();
        SearchMatcher matcher = term.getMatcher();
        String field;
        if (matcher instanceof Eq) {
            field = "eq";
        } else if (matcher instanceof EqWords) {
            field = "eqWords";
        } else if (matcher instanceof StartsWithWords) {
            field = "startsWithWords";
        } else if (matcher instanceof Between) {
            field = "between";
        } else {
            if (!(matcher instanceof In)) {
                throw new UnsupportedOperationException(String.format("%s is not supported for serializing", matcher.getClass().getSimpleName()));
            }

            field = "in";
        }

        gen.writeStartObject();
        gen.writeObjectField("field", key);
        gen.writeObjectField(field, matcher);
        gen.writeEndObject();
    }

    /**
     * The negated restriction is written whole under "not", so nesting depth follows the tree.
     */
    private void serializeNot(Not not, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        gen.writeObjectField("not", not.getValue());
        gen.writeEndObject();
    }

    /**
     * The raw value is passed through unchanged under "raw".
     */
    private void serializeRawRestriction(RawRestriction rawRestriction, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeStartObject();
        gen.writeObjectField("raw", rawRestriction.getValue());
        gen.writeEndObject();
    }
}
