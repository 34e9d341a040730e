/*
 * Dispatches a restriction to one of five optional converters by the kind of node: term, junction,
 * not, raw or false. The converters are set beforehand through the fluent with-methods, which
 * return this same instance. A kind whose converter was never set fails at conversion time, not at
 * setup, so a missing slot shows only when such a node appears. This class converts only the root
 * node; any descent into nested nodes is left to the converters it calls.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.Junction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Converts a restriction tree by the converter registered for the kind of its root node; the
 * junction and not converters usually get this converter back to convert the nested nodes.
 *
 * @param <FIELD> type of restriction fields
 * @param <T> result type
 */
@NoArgsConstructor
public class GenericRestrictionConverter<FIELD, T> implements Converter<Restriction<? extends FIELD>, T> {

    /**
     * All five slots start null; each with-method overwrites its slot, so calling one twice keeps
     * only the last converter.
     */
    private @Nullable Converter<Term<FIELD>, ? extends T> termConverter;
    private @Nullable Converter<Junction<FIELD>, ? extends T> junctionConverter;
    private @Nullable Converter<Not<FIELD>, ? extends T> notConverter;
    private @Nullable Converter<RawRestriction<FIELD>, ? extends T> rawRestrictionConverter;
    private @Nullable Converter<FalseRestriction<FIELD>, ? extends T> falseRestrictionConverter;

    public GenericRestrictionConverter<FIELD, T> withTermConverter(@NonNull Converter<Term<FIELD>, ? extends T> termConverter) {
        this.termConverter = termConverter;
        return this;
    }

    public GenericRestrictionConverter<FIELD, T> withJunctionConverter(@NonNull Converter<Junction<FIELD>, ? extends T> junctionConverter) {
        this.junctionConverter = junctionConverter;
        return this;
    }

    public GenericRestrictionConverter<FIELD, T> withNotConverter(@NonNull Converter<Not<FIELD>, ? extends T> notConverter) {
        this.notConverter = notConverter;
        return this;
    }

    public GenericRestrictionConverter<FIELD, T> withRawRestrictionConverter(@NonNull Converter<RawRestriction<FIELD>, ? extends T> rawRestrictionConverter) {
        this.rawRestrictionConverter = rawRestrictionConverter;
        return this;
    }

    public GenericRestrictionConverter<FIELD, T> withFalseRestrictionConverter(@NonNull Converter<FalseRestriction<FIELD>, ? extends T> falseRestrictionConverter) {
        this.falseRestrictionConverter = falseRestrictionConverter;
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T convert(@NonNull Restriction<? extends FIELD> restriction) {
        // The casts to FIELD are unchecked: the parameter is only ? extends FIELD, and the cast
        // relies on the node's field type fitting the registered converter.
        return switch (restriction) {
            case Term<?> term -> require(termConverter, restriction).convert((Term<FIELD>) term);
            case Junction<?> junction -> require(junctionConverter, restriction).convert((Junction<FIELD>) junction);
            case Not<?> not -> require(notConverter, restriction).convert((Not<FIELD>) not);
            case RawRestriction<?> raw -> require(rawRestrictionConverter, restriction).convert((RawRestriction<FIELD>) raw);
            case FalseRestriction<?> f -> require(falseRestrictionConverter, restriction).convert((FalseRestriction<FIELD>) f);
            // A restriction class outside these five kinds is rejected here instead of yielding a
            // result.
            default -> throw new UnsupportedOperationException("Restriction type %s is not supported".formatted(restriction.getClass().getSimpleName()));
        };
    }

    /**
     * Turns an unset slot into an UnsupportedOperationException naming the restriction class and
     * the restriction itself, e.g. a Not reaching an instance with no not converter set.
     */
    private static <C> C require(@Nullable C converter, Restriction<?> restriction) {
        if (converter == null) {
            throw new UnsupportedOperationException("No converter of %s is set (restriction %s)".formatted(restriction.getClass().getSimpleName(), restriction));
        }
        return converter;
    }
}
