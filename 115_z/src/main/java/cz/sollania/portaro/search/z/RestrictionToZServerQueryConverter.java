/*
 * Turns a search restriction tree into the XML-style query text sent to a Z-server. Junctions are
 * converted recursively back through this converter and joined as and/or groups. Each term is
 * expanded: its search field is looked up as a list of Z query fields, each field gets the term's
 * matcher, and the matcher type picks how the value becomes constraintModel elements. The
 * per-field results are OR-ed together, so a search field that maps to several Z fields matches
 * any of them.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.Splitter;
import cz.sollania.portaro.search.field.QueryFieldsBySearchFieldLoader;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.convert.AbstractJunctionConverter;
import cz.sollania.portaro.search.restriction.convert.GenericRestrictionConverter;
import cz.sollania.portaro.search.restriction.convert.MatchingCompositeTermConverter;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.appserver.oxm.AppserverTag.group;
import static java.util.Objects.requireNonNull;
import static lombok.AccessLevel.PRIVATE;

@NoArgsConstructor
public class RestrictionToZServerQueryConverter
		extends GenericRestrictionConverter<SearchField, String>
		implements Converter<Restriction<? extends SearchField>, String> {

	public RestrictionToZServerQueryConverter(
			QueryFieldsBySearchFieldLoader<ZQueryField> zQueryFieldLoader) {

		// Only Eq and EqWords matchers are registered, so the casts in the two term converters
		// below hold for every term they receive.
		MatchingCompositeTermConverter<ZQueryField, Object> zQueryFieldedTermConverter =
				new MatchingCompositeTermConverter<ZQueryField, Object>()
				.addByMatcherClass(Eq.class, new EqTermConverter())
				.addByMatcherClass(EqWords.class, new EqWordsTermConverter());

		// Passing this lets items inside a conjunction or disjunction go back through the full
		// converter, so terms and deeper junctions are handled at any depth.
		withJunctionConverter(new ZServerQueryJunctionConverter(this));
		withTermConverter(new TermConverter(zQueryFieldedTermConverter, zQueryFieldLoader));
	}

	private static class ZServerQueryJunctionConverter extends AbstractJunctionConverter<SearchField, String> {

		public ZServerQueryJunctionConverter(@NonNull Converter<Restriction<? extends SearchField>, String> restrictionConverter) {
			super(restrictionConverter);
		}

		@Override
		protected String convertConjunction(List<String> convertedJunctionItems) {
			return new ZQueryConjunction(convertedJunctionItems).toString();
		}

		@Override
		protected String convertDisjunction(List<String> convertedJunctionItems) {
			return new ZQueryDisjunction(convertedJunctionItems).toString();
		}
	}

	@AllArgsConstructor
	@FieldDefaults(level = PRIVATE, makeFinal = true)
	private static class TermConverter implements Converter<Term<SearchField>, String> {

		@NonNull
		Converter<Term<ZQueryField>, Object> zQueryFieldedTermConverter;

		@NonNull
		QueryFieldsBySearchFieldLoader<ZQueryField> zQueryFieldLoader;

		@Override
		public String convert(final Term<SearchField> term) {
			// A term without a field, or a loader returning null, fails at once with a
			// NullPointerException carrying the given message.
			SearchField searchField = requireNonNull(term.getField(),
					String.format("Term search field is null (term %s)", term));

			List<ZQueryField> zQueryFields = requireNonNull(zQueryFieldLoader.getAllBySearchField(searchField),
					"Null z-query search fields of %s".formatted(searchField));

			// Each Z field gets a new term with the same matcher. A field mapped to two Z fields
			// yields two constraints wrapped in one or element, one Z field yields its constraint
			// unwrapped, and none yields an empty string.
			List<Term<ZQueryField>> singleKeyTerms = ListUtil.convert(zQueryFields,
					zQueryField -> new Term<>(zQueryField, term.getMatcher()));

			return new ZQueryDisjunction(ListUtil.convert(singleKeyTerms, zQueryFieldedTermConverter)).toString();
		}
	}

	/**
	 * Builds one constraintModel element: a constraint group carrying the six attribute numbers of
	 * the Z field, followed by the value as model text. The value must be non-null because
	 * toString is called on it.
	 */
	private static String createTerm(ZQueryField key, Object value) {
		return group("constraintModel")
				.addChild(
						group("constraint")
								.addChild("semantic", key.getSemantic())
								.addChild("relation", key.getRelation())
								.addChild("position", key.getPosition())
								.addChild("structure", key.getStructure())
								.addChild("truncation", key.getTruncation())
								.addChild("completion", key.getCompletion())
				)
				.addChild("model", value.toString()).toString();
	}

	private static class EqTermConverter implements Converter<Term<ZQueryField>, Object> {

		@Override
		public Object convert(Term<ZQueryField> source) {
			return createTerm(source.getField(), ((Eq<?>)source.getMatcher()).getValue());
		}
	}

	private static class EqWordsTermConverter implements Converter<Term<ZQueryField>, Object> {

		@Override
		public Object convert(final Term<ZQueryField> source) {
			Object matcherValue = ((EqWords) source.getMatcher()).getValue();
			List<String> words = Splitter.splitBySpaceIgnoringDoubleQuotes(String.valueOf(matcherValue));
			// The conjunction is returned unrendered, and its toString runs when the enclosing
			// disjunction in TermConverter renders its items. If the splitter yields two words,
			// the result is an and element holding two constraintModels; one word gives a single
			// constraintModel.
			return new ZQueryConjunction(ListUtil.convert(words, word -> createTerm(source.getField(), word)));
		}
	}
}
