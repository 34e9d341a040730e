/*
 * Builds a two-stage Spring Converter that turns a restriction tree over search fields into a
 * Lucene query string. Stage one rewrites each search-field term into restrictions over Lucene
 * query fields. It tries the recursive rewriters first, whose output is fed back through stage
 * one, then the non-recursive ones, and otherwise falls back to one term per Lucene field the
 * loader returns. Stage two walks the resulting tree and serializes terms by matcher class, plus
 * junctions, negations, raw and false restrictions, through LuceneQueryPartGenerator. Eq and
 * Between value converters live in builder fields shared with every built converter, while the
 * modifiers run once per build call.
 */
package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.commons.convert.FlattingStringConverter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.search.field.QueryFieldsBySearchFieldLoader;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.lucene.KeywordParseRequest;
import cz.sollania.portaro.search.lucene.KeywordsParser;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.FalseRestriction;
import cz.sollania.portaro.search.restriction.InTermToDisjunctionConverter;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.convert.AbstractJunctionConverter;
import cz.sollania.portaro.search.restriction.convert.AbstractNotConverter;
import cz.sollania.portaro.search.restriction.convert.FieldTypeConvertingFalseRestrictionConverter;
import cz.sollania.portaro.search.restriction.convert.FieldTypeConvertingJunctionConverter;
import cz.sollania.portaro.search.restriction.convert.FieldTypeConvertingNotConverter;
import cz.sollania.portaro.search.restriction.convert.GenericRestrictionConverter;
import cz.sollania.portaro.search.restriction.convert.MatchingCompositeTermConverter;
import cz.sollania.portaro.search.restriction.matcher.Between;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.GtEq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.Lt;
import cz.sollania.portaro.search.restriction.matcher.LtEq;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.support.GenericConversionService;

/**
 * Holds the shared converter parts and the configuration hooks. Each build call wires new stage
 * converters around the same Eq, Between and composite term converter instances.
 */
@Slf4j
@RequiredArgsConstructor
public class RestrictionToLuceneQueryConverterBuilder {

    @NonNull
    private final KeywordsParser keywordsParser;
    @NonNull
    private final QueryFieldsBySearchFieldLoader<LuceneQueryField> luceneQueryFieldLoader;

    /**
     * This single instance is handed to every stage-two converter built here, so Eq value
     * converters registered even after build still take effect.
     */
    @NonNull
    private final EqLuceneTermConverter eqTermConverter = new EqLuceneTermConverter();
    @NonNull
    private final BetweenLuceneTermConverter betweenTermConverter = new BetweenLuceneTermConverter();

    /**
     * Starts with only the In rewriter. Results of this composite are search-field restrictions,
     * which stage one converts again.
     */
    @NonNull
    private final MatchingCompositeTermConverter<SearchField, Restriction<? extends SearchField>> recursiveSearchFieldTermConverter = new MatchingCompositeTermConverter<SearchField, Restriction<? extends SearchField>>()
            .addByMatcherClass(In.class, new InMatcherTermToDisjunctionConverter());

    /**
     * Empty unless the non-recursive modifier adds converters; its results are used as they are,
     * with no further pass through stage one.
     */
    @NonNull
    private final MatchingCompositeTermConverter<SearchField, Restriction<? extends LuceneQueryField>> nonRecursiveSearchFieldTermConverter = new MatchingCompositeTermConverter<>();

    /**
     * Default is a no-op. At build time it receives the recursive composite and the fallback
     * field-expansion converter, so a caller can add rewriters such as the intermediate converters
     * at the end of this class.
     */
    @NonNull
    private BiConsumer<
            MatchingCompositeTermConverter<SearchField, Restriction<? extends SearchField>>,
            Converter<Term<SearchField>, Restriction<? extends LuceneQueryField>>> recursiveSearchFieldConverterModifier =
            (notUsed1, notUsed2) -> {
            };

    @NonNull
    private BiConsumer<
            MatchingCompositeTermConverter<SearchField, Restriction<? extends LuceneQueryField>>,
            Converter<Term<SearchField>, Restriction<? extends LuceneQueryField>>> nonRecursiveSearchFieldConverterModifier =
            (notUsed1, notUsed2) -> {
            };

    /**
     * Registers a converter keyed by source class. Eq values whose runtime class it can convert
     * are turned into a String before createEqTerm.
     */
    public <S, T extends String> RestrictionToLuceneQueryConverterBuilder registerEqValueConverter(
            Class<S> sourceType, Converter<? super S, ? extends T> converter) {
        eqTermConverter.registerEqValueConverter(sourceType, converter);
        return this;
    }

    /**
     * Same as the Eq registration, but applies to each non-null Between bound.
     */
    public <S, T extends String> RestrictionToLuceneQueryConverterBuilder registerBetweenValueItemConverter(
            Class<S> sourceType, Converter<? super S, ? extends T> converter) {
        betweenTermConverter.registerBetweenValueItemConverter(sourceType, converter);
        return this;
    }

    /**
     * Replaces any earlier recursive modifier rather than chaining it, so only the last one set
     * runs.
     */
    public <S, T extends String> RestrictionToLuceneQueryConverterBuilder configureRecursiveSearchFieldTermConverter(
            BiConsumer<MatchingCompositeTermConverter<SearchField, Restriction<? extends SearchField>>,
                    Converter<Term<SearchField>, Restriction<? extends LuceneQueryField>>> modifier) {
        this.recursiveSearchFieldConverterModifier = modifier;
        return this;
    }

    /**
     * Replaces any earlier non-recursive modifier; only the last one set runs.
     */
    public <S, T extends String> RestrictionToLuceneQueryConverterBuilder configureNonRecursiveSearchFieldTermConverter(
            BiConsumer<MatchingCompositeTermConverter<SearchField, Restriction<? extends LuceneQueryField>>,
                    Converter<Term<SearchField>, Restriction<? extends LuceneQueryField>>> modifier) {
        this.nonRecursiveSearchFieldConverterModifier = modifier;
        return this;
    }

    /**
     * Chains stage one into stage two. Each call builds new stage converters and runs both
     * modifiers again on the same shared composites.
     */
    public Converter<Restriction<? extends SearchField>, String> build() {
        return buildSearchFieldRestrictionToLuceneFieldRestriction()
                .andThen(buildLuceneFieldRestrictionToQuery());
    }

    /**
     * Stage one: each term is rewritten into Lucene-field restrictions, and junctions, Not, raw
     * and false restrictions are rebuilt over Lucene fields.
     */
    public Converter<Restriction<? extends SearchField>, Restriction<? extends LuceneQueryField>> buildSearchFieldRestrictionToLuceneFieldRestriction() {
        SearchFieldTermToLuceneQueryFieldTermsDisjunctionConverter searchFieldTermToLuceneQueryFieldTermsConverter = new SearchFieldTermToLuceneQueryFieldTermsDisjunctionConverter(luceneQueryFieldLoader);

        // Modifiers run here, not when they are set, so the composites they fill are complete only
        // once this method has been called.
        recursiveSearchFieldConverterModifier.accept(recursiveSearchFieldTermConverter, searchFieldTermToLuceneQueryFieldTermsConverter);
        nonRecursiveSearchFieldConverterModifier.accept(nonRecursiveSearchFieldTermConverter, searchFieldTermToLuceneQueryFieldTermsConverter);

        // The lambda and the junction and Not converters all refer back to this instance, so
        // nested restrictions and rewritten terms go through the same rules.
        GenericRestrictionConverter<SearchField, Restriction<? extends LuceneQueryField>> searchFieldRestrictionToLuceneFieldRestrictionConverter = new GenericRestrictionConverter<>();
        searchFieldRestrictionToLuceneFieldRestrictionConverter
                .withTermConverter((Converter<Term<SearchField>, Restriction<? extends LuceneQueryField>>) searchFieldTerm -> {
                    // recursive converters yield search field restrictions, which are converted once more
                    if (recursiveSearchFieldTermConverter.canConvert(searchFieldTerm)) {
                        // A recursive converter must not return null. It must also not produce a
                        // term it would match again, or the re-conversion below never ends.
                        Restriction<? extends SearchField> intermediate = Objects.requireNonNull(recursiveSearchFieldTermConverter.convert(searchFieldTerm));
                        log.debug("First iteration of search field term ({} -> {})", searchFieldTerm, intermediate);
                        // For example, an In term on a search field becomes the disjunction built
                        // by InTermToDisjunctionConverter. Its terms come back here, miss the In
                        // rewriter and are expanded over Lucene fields.
                        return searchFieldRestrictionToLuceneFieldRestrictionConverter.convert(intermediate);
                    }

                    if (nonRecursiveSearchFieldTermConverter.canConvert(searchFieldTerm)) {
                        return nonRecursiveSearchFieldTermConverter.convert(searchFieldTerm);
                    }

                    // Fallback for every term no composite claims: expand it over all Lucene
                    // fields mapped to its search field.
                    return searchFieldTermToLuceneQueryFieldTermsConverter.convert(searchFieldTerm);
                })
                .withJunctionConverter(new FieldTypeConvertingJunctionConverter<>(searchFieldRestrictionToLuceneFieldRestrictionConverter))
                .withNotConverter(new FieldTypeConvertingNotConverter<>(searchFieldRestrictionToLuceneFieldRestrictionConverter))
                .withRawRestrictionConverter(new SearchFieldRawRestrictionToLuceneFieldRestrictionConverter())
                .withFalseRestrictionConverter(new FieldTypeConvertingFalseRestrictionConverter<>());
        return searchFieldRestrictionToLuceneFieldRestrictionConverter;
    }

    /**
     * Stage two: serializes a Lucene-field restriction tree into a query string.
     */
    public Converter<Restriction<? extends LuceneQueryField>, String> buildLuceneFieldRestrictionToQuery() {
        // Only these four matcher classes get a serializer. Other matchers such as In, Lt, LtEq or
        // GtEq must be rewritten into them during stage one.
        MatchingCompositeTermConverter<LuceneQueryField, String> luceneTermConverter = new MatchingCompositeTermConverter<LuceneQueryField, String>()
                .addLastByMatcherClass(Eq.class, eqTermConverter)
                .addLastByMatcherClass(EqWords.class, new EqWordsLuceneTermConverter(keywordsParser, new FlattingStringConverter()))
                .addLastByMatcherClass(StartsWithWords.class, new StartsWithWordsLuceneTermConverter(keywordsParser, new FlattingStringConverter()))
                .addLastByMatcherClass(Between.class, betweenTermConverter);

        // Self-referencing for the same reason as in stage one, so nested junctions and Not items
        // are serialized recursively.
        GenericRestrictionConverter<LuceneQueryField, String> luceneFieldRestrictionToQueryConverter = new GenericRestrictionConverter<>();
        luceneFieldRestrictionToQueryConverter.withTermConverter(luceneTermConverter)
                .withJunctionConverter(new LuceneFieldJunctionConverter(luceneFieldRestrictionToQueryConverter))
                .withNotConverter(new LuceneFieldNotConverter(luceneFieldRestrictionToQueryConverter))
                .withRawRestrictionConverter(new LuceneFieldRawRestrictionConverter())
                .withFalseRestrictionConverter(new LuceneFieldFalseRestrictionConverter());
        return luceneFieldRestrictionToQueryConverter;
    }

    /**
     * Joins the serialized junction items with LuceneQueryPartGenerator's conjunction or
     * disjunction form.
     */
    private static class LuceneFieldJunctionConverter extends AbstractJunctionConverter<LuceneQueryField, String> {

        public LuceneFieldJunctionConverter(@NonNull Converter<Restriction<? extends LuceneQueryField>, String> restrictionConverter) {
            super(restrictionConverter);
        }

        @Override
        protected String convertConjunction(List<String> convertedJunctionItems) {
            return LuceneQueryPartGenerator.createConjunction(convertedJunctionItems);
        }

        @Override
        protected String convertDisjunction(List<String> convertedJunctionItems) {
            return LuceneQueryPartGenerator.createDisjunction(convertedJunctionItems);
        }
    }

    /**
     * Expands one search-field term into terms that keep the same matcher on each Lucene field.
     * For example, a search field mapped to two Lucene fields yields a Disjunction of two terms.
     */
    @RequiredArgsConstructor
    private static class SearchFieldTermToLuceneQueryFieldTermsDisjunctionConverter implements Converter<Term<SearchField>, Restriction<? extends LuceneQueryField>> {

        @NonNull
        private final QueryFieldsBySearchFieldLoader<LuceneQueryField> luceneQueryFieldLoader;

        @Override
        public Restriction<LuceneQueryField> convert(@NonNull Term<SearchField> term) {
            // A term without a field fails here with a NullPointerException that names the term.
            SearchField searchField = Objects.requireNonNull(term.getField(), String.format("Term field is null (term %s)", term));
            return luceneQueryFieldLoader.getAllBySearchField(searchField).stream()
                    .map(luceneField -> new Term<LuceneQueryField>(luceneField, term.getMatcher()))
                    .collect(Disjunction.restrictionsToDisjunctionCollector());
        }
    }

    /**
     * Serializes Eq terms as a field-name and value pair. Values are first passed through any
     * converter registered for their runtime class.
     */
    private static class EqLuceneTermConverter implements Converter<Term<LuceneQueryField>, String> {

        @NonNull
        private final GenericConversionService eqValueConversionService = new GenericConversionService();

        public <S, T extends String> EqLuceneTermConverter registerEqValueConverter(
                Class<S> sourceType, Converter<? super S, ? extends T> converter) {
            eqValueConversionService.addConverter(sourceType, String.class, converter);
            return this;
        }

        @Override
        public String convert(Term<LuceneQueryField> source) {
            String keyValue = source.getField().getValue();
            Object matcherValue = ((Eq<?>) source.getMatcher()).getValue();
            Object luceneCompatibleValue = matcherValue;

            // getClass is called on the value, so an Eq value must not be null. A value with no
            // registered converter goes to createEqTerm unchanged.
            if (eqValueConversionService.canConvert(matcherValue.getClass(), String.class)) {
                luceneCompatibleValue = eqValueConversionService.convert(matcherValue, String.class);
            }
            return LuceneQueryPartGenerator.createEqTerm(keyValue, luceneCompatibleValue);
        }
    }

    /**
     * Splits the EqWords value into words using the field's datatype and name, runs each word
     * through the word converter, and requires every word as an Eq term. For example, if the
     * parser yields [old, man], the result is a conjunction of two Eq terms on that field.
     */
    @RequiredArgsConstructor
    private static class EqWordsLuceneTermConverter implements Converter<Term<LuceneQueryField>, String> {

        @NonNull
        private final KeywordsParser keywordsParser;
        @NonNull
        private final Converter<String, String> wordConverter;

        @Override
        public String convert(Term<LuceneQueryField> source) {
            String luceneQueryFieldName = source.getField().getValue();
            String luceneQueryFieldDatatype = source.getField().getDatatype();
            String matcherValue = ((EqWords) source.getMatcher()).getValue();
            List<String> words = keywordsParser.parse(new KeywordParseRequest(luceneQueryFieldDatatype, luceneQueryFieldName, matcherValue));
            words = ListUtil.convert(words, wordConverter);
            return LuceneQueryPartGenerator.createConjunction(ListUtil.convert(words, (word) -> LuceneQueryPartGenerator.createEqTerm(luceneQueryFieldName, word)));
        }
    }

    /**
     * Same as the EqWords serializer, but each word becomes a starts-with term, and all of them
     * are joined in a conjunction.
     */
    @RequiredArgsConstructor
    private static class StartsWithWordsLuceneTermConverter implements Converter<Term<LuceneQueryField>, String> {

        @NonNull
        private final KeywordsParser keywordsParser;
        @NonNull
        private final Converter<String, String> wordConverter;

        @Override
        public String convert(Term<LuceneQueryField> source) {
            String luceneQueryFieldName = source.getField().getValue();
            String luceneQueryFieldDatatype = source.getField().getDatatype();
            String matcherValue = ((StartsWithWords) source.getMatcher()).getValue();
            List<String> words = keywordsParser.parse(new KeywordParseRequest(luceneQueryFieldDatatype, luceneQueryFieldName, matcherValue));
            words = ListUtil.convert(words, wordConverter);
            return LuceneQueryPartGenerator.createConjunction(ListUtil.convert(words, (word) -> LuceneQueryPartGenerator.createStartsWithTerm(luceneQueryFieldName, word)));
        }
    }

    /**
     * Serializes Between terms as a range on the field. Non-null bounds pass through any converter
     * registered for their class.
     */
    private static class BetweenLuceneTermConverter implements Converter<Term<LuceneQueryField>, String> {

        @NonNull
        private final GenericConversionService fromOrToValueConversionService = new GenericConversionService();

        public <S, T extends String> BetweenLuceneTermConverter registerBetweenValueItemConverter(
                Class<S> sourceType, Converter<? super S, ? extends T> converter) {
            fromOrToValueConversionService.addConverter(sourceType, String.class, converter);
            return this;
        }

        @Override
        public String convert(Term<LuceneQueryField> source) {
            Between matcher = (Between) source.getMatcher();
            // missing bounds fall back to 0 and 9999
            Object from = matcher.getFrom() == null ? Integer.valueOf(0) : convertFromOrToValue(matcher.getFrom());
            // A null bound never reaches convertFromOrToValue, so the Integer default goes to
            // createBetweenTerm unconverted even if an Integer converter is registered.
            Object to = matcher.getTo() == null ? Integer.valueOf(9999) : convertFromOrToValue(matcher.getTo());

            return LuceneQueryPartGenerator.createBetweenTerm(source.getField().getValue(), from, to);
        }

        /**
         * Returns the bound unchanged when no converter fits its runtime class; a null bound would
         * fail at getClass, which the checks above prevent.
         */
        private Object convertFromOrToValue(Object original) {
            if (fromOrToValueConversionService.canConvert(original.getClass(), String.class)) {
                return fromOrToValueConversionService.convert(original, String.class);
            }
            return original;
        }
    }

    /**
     * Wraps the already serialized negated restriction using LuceneQueryPartGenerator.createNot.
     */
    public static class LuceneFieldNotConverter extends AbstractNotConverter<LuceneQueryField, String> {

        public LuceneFieldNotConverter(@NonNull Converter<Restriction<? extends LuceneQueryField>, String> restrictionConverter) {
            super(restrictionConverter);
        }

        @Override
        protected String convertNot(String negatedValue) {
            return LuceneQueryPartGenerator.createNot(negatedValue);
        }
    }

    /**
     * Passes the raw value string to createRaw, so raw restrictions reach the query without
     * matcher-based conversion.
     */
    private static class LuceneFieldRawRestrictionConverter implements Converter<RawRestriction<LuceneQueryField>, String> {

        @Override
        public String convert(RawRestriction<LuceneQueryField> raw) {
            return LuceneQueryPartGenerator.createRaw(raw.getValue());
        }
    }

    /**
     * Every false restriction becomes the same generator-produced false term; the restriction
     * itself is not inspected.
     */
    private static class LuceneFieldFalseRestrictionConverter implements Converter<FalseRestriction<LuceneQueryField>, String> {

        @Override
        public String convert(FalseRestriction<LuceneQueryField> falseRestriction) {
            return LuceneQueryPartGenerator.createFalseTerm();
        }
    }

    /**
     * Carries the raw value over unchanged, only retyping it from search field to Lucene field.
     */
    private static class SearchFieldRawRestrictionToLuceneFieldRestrictionConverter implements Converter<RawRestriction<SearchField>, Restriction<? extends LuceneQueryField>> {

        @Override
        public Restriction<? extends LuceneQueryField> convert(RawRestriction<SearchField> source) {
            return new RawRestriction<LuceneQueryField>(source.getValue());
        }
    }

    /**
     * Default recursive rewriter for In. An empty In becomes a FalseRestriction, which stage two
     * serializes as the false term. A non-empty In becomes the InTermToDisjunctionConverter
     * result. Any non-In term is returned as is.
     */
    private static class InMatcherTermToDisjunctionConverter implements Converter<Term<SearchField>, Restriction<? extends SearchField>> {

        @NonNull
        private final Converter<Term<SearchField>, Disjunction<SearchField>> inTermToDisjunctionConverter = new InTermToDisjunctionConverter<>();

        @Override
        public Restriction<? extends SearchField> convert(Term<SearchField> source) {
            if (source.getMatcher() instanceof In) {
                if (((In) source.getMatcher()).getValue().isEmpty()) {
                    return new FalseRestriction<SearchField>();
                } else {
                    return inTermToDisjunctionConverter.convert(source);
                }
            }
            return source;
        }
    }

    /**
     * Rewrites an In term into a disjunction of Eq terms (an empty In into a FalseRestriction), so
     * the second stage serializes it with the Eq value converters.
     */
    public static class InMatcherTermToDisjunctionIntermediateConverter<FIELD> implements Converter<Term<FIELD>, Restriction<? extends FIELD>> {

        @NonNull
        private final Converter<Term<FIELD>, Disjunction<FIELD>> inTermToDisjunctionConverter = new InTermToDisjunctionConverter<>();

        @Override
        public Restriction<? extends FIELD> convert(@NonNull Term<FIELD> source) {
            // Unlike the default In rewriter, the matcher is cast without a check, so passing a
            // non-In term throws ClassCastException.
            if (((In<?>) source.getMatcher()).getValue().isEmpty()) {
                return new FalseRestriction<FIELD>();
            }
            return inTermToDisjunctionConverter.convert(source);
        }
    }

    /**
     * Rewrites "field LtEq x" into "field Between (unbounded, x)".
     */
    public static class LtEqMatcherToBetweenIntermediateConverter<FIELD> implements Converter<Term<FIELD>, Restriction<? extends FIELD>> {

        /**
         * For example, LtEq 2000 becomes Between(null, 2000), which stage two serializes as the
         * range 0 to 2000 because of the default lower bound.
         */
        @Override
        public Restriction<? extends FIELD> convert(@NonNull Term<FIELD> source) {
            Object value = ((LtEq<?>) source.getMatcher()).getValue();
            return new Term<>(source.getField(), new Between<>(null, value));
        }
    }

    /**
     * Rewrites "field GtEq x" into "field Between (x, unbounded)".
     */
    public static class GtEqMatcherToBetweenIntermediateConverter<FIELD> implements Converter<Term<FIELD>, Restriction<? extends FIELD>> {

        /**
         * For example, GtEq 1990 becomes Between(1990, null), which stage two serializes as the
         * range 1990 to 9999 because of the default upper bound.
         */
        @Override
        public Restriction<? extends FIELD> convert(@NonNull Term<FIELD> source) {
            Object value = ((GtEq<?>) source.getMatcher()).getValue();
            return new Term<>(source.getField(), new Between<>(value, null));
        }
    }

    /**
     * Rewrites "field Lt x" into "field Between (unbounded, x) AND NOT field Eq x", as the Lucene
     * range is inclusive.
     */
    public static class LtMatcherToBetweenIntermediateConverter<FIELD> implements Converter<Term<FIELD>, Restriction<? extends FIELD>> {

        /**
         * For example, Lt 2000 becomes Between(null, 2000) AND NOT Eq 2000. Used as a recursive
         * rewriter, both terms then re-enter stage one and are each expanded over the Lucene
         * fields.
         */
        @Override
        public Restriction<? extends FIELD> convert(@NonNull Term<FIELD> source) {
            Object value = ((Lt<?>) source.getMatcher()).getValue();
            return new Conjunction<FIELD>(List.of(
                    new Term<>(source.getField(), new Between<>(null, value)),
                    new Not<FIELD>(new Term<>(source.getField(), new Eq<>(value)))));
        }
    }
}
