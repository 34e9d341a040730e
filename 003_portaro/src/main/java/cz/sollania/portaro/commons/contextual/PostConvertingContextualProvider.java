/*
 * Wraps a contextual provider and passes its result, together with the same context, through a
 * converter that yields a value of another type. In getOn, the wrapped provider supplies an
 * intermediate value. In fast-returning-null mode, a null intermediate returns null at once and
 * skips the converter; otherwise the intermediate is taken from the wrapped provider's
 * throwingWhenNull() variant. The converter then runs in convertNext. Any exception it throws is
 * rethrown as is, or, once convertPostConversionException has set a mapper, is replaced by what
 * that mapper builds from the exception, the intermediate and the context.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import jakarta.annotation.Nullable;

import java.util.function.BiFunction;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PostConvertingContextualProvider<CTX, V, NEXT> implements ContextualProvider<CTX, NEXT> {

    @NonNull
    private final ContextualProvider<CTX, V> first;
    @NonNull
    private final ContextualFunction<@NonNull V, @NonNull CTX, ? extends NEXT> postConverter;
    /**
     * When true, getOn returns null for a null intermediate instead of converting it; of the
     * factories, only fastReturningNull sets it.
     */
    private final boolean fastReturningNull;
    @Nullable
    private ContextualBiFunction<@NonNull Exception, @NonNull V, CTX, ? extends RuntimeException> postConversionExceptionConverter;

    public static <CTX, V, NEXT> PostConvertingContextualProvider<CTX, V, NEXT> throwingOnNull(@NonNull final ContextualProvider<CTX, V> primary,
                                                                                               @NonNull final ContextualFunction<@NonNull V, @NonNull CTX, ? extends NEXT> postConverter) {
        return new PostConvertingContextualProvider<>(
                primary,
                postConverter,
                false
        );
    }

    /**
     * Adapts a converter that takes the context first to the (value, context) order that
     * postConverter expects, by swapping the two arguments in the lambda.
     */
    public static <CTX, V, NEXT> PostConvertingContextualProvider<CTX, V, NEXT> throwingOnNull(@NonNull final ContextualProvider<CTX, V> primary,
                                                                                               @NonNull final BiFunction<@NonNull CTX, @NonNull V, ? extends NEXT> postConverter) {
        return new PostConvertingContextualProvider<>(
                primary,
                (v, ctx) -> postConverter.apply(ctx, v),
                false
        );
    }

    /**
     * The converter ignores the context and sees only the intermediate value.
     */
    public static <CTX, V, NEXT> PostConvertingContextualProvider<CTX, V, NEXT> throwingOnNull(@NonNull final ContextualProvider<CTX, V> primary,
                                                                                               @NonNull final Function<@NonNull V, ? extends NEXT> postConverter) {
        return new PostConvertingContextualProvider<>(
                primary,
                ContextIgnoringContextualFunction.ofNullableReturningFunction(postConverter),
                false
        );
    }

    /**
     * Same adaptation as the Function overload, but a null intermediate makes getOn return null
     * without calling the converter.
     */
    public static <CTX, V, NEXT> PostConvertingContextualProvider<CTX, V, NEXT> fastReturningNull(@NonNull final ContextualProvider<CTX, V> primary,
                                                                                                  @NonNull final Function<@NonNull V, ? extends NEXT> postConverter) {
        return new PostConvertingContextualProvider<>(
                primary,
               ContextIgnoringContextualFunction.ofNullableReturningFunction(postConverter),
                true
        );
    }

    /**
     * Mutates this instance and returns it, so it can be chained straight after a factory; a
     * second call replaces the earlier mapper.
     */
    public PostConvertingContextualProvider<CTX, V, NEXT> convertPostConversionException(
            @NonNull final ContextualBiFunction<@NonNull Exception, @NonNull V, CTX, ? extends RuntimeException> postConversionExceptionConverter) {
        this.postConversionExceptionConverter = postConversionExceptionConverter;
        return this;
    }

    @Override
    public NEXT getOn(final CTX ctx) throws ItemNotFoundException {
        @NonNull final V nonNullIntermediate;
        if (fastReturningNull) {
            //noinspection DataFlowIssue
            final V intermediate = first.getOn(ctx);
            if (intermediate == null) {
                //noinspection DataFlowIssue
                return null;
            }
            nonNullIntermediate = intermediate;
        }
        else {
            // The default mode goes through first.throwingWhenNull() rather than first directly,
            // because the converter is declared to take a non-null value.
            nonNullIntermediate = first.throwingWhenNull().getOn(ctx);
        }
        return this.convertNext(ctx, nonNullIntermediate);
    }

    private NEXT convertNext(final CTX ctx, @NonNull final V nonNullIntermediate) {
        try {
            return postConverter.getOn(nonNullIntermediate, ctx);
        }
        catch (final Exception e) {
            if (postConversionExceptionConverter == null) {
                // With no mapper set, the converter's own exception propagates unchanged.
                throw e;
            }
            // The mapper's result is thrown in place of the original, and this code does not
            // attach the original as its cause.
            throw postConversionExceptionConverter.getOn(e, nonNullIntermediate, ctx);
        }
    }

    @Override
    public String toString() {
        // Only the wrapped provider appears in the text; the converter and the mode are not shown.
        return "PostConverting{-> " + first + "}";
    }

}
