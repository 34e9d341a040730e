/*
 * Builds a readable title for a restriction tree by filling in the converter hooks inherited from
 * GenericRestrictionConverter in the constructor. Junction and Not converters get this object
 * itself, so nested restrictions recurse through the same setup. Terms render as "<field> =
 * <matcher>": the field is localized with the translator, department and locale passed in, and the
 * matcher is rendered by a conversion service chosen by its class. For example, AND of Term(f, Eq
 * "abc") and Not(Term(g, Between(null, 5))) gives (F = "abc" AND NOT G = [0 - 5]), where F and G
 * are the localized field texts.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.commons.convert.ObjectToTextConverter;
import cz.sollania.portaro.commons.convert.PrefixingSuffixingStringConverter;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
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

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.support.GenericConversionService;

public class RestrictionToTitleConverter extends GenericRestrictionConverter<SearchField, String> implements Converter<Restriction<? extends SearchField>, String> {
    private static final String CONJUNCTION_MARK = " AND ";
    private static final String DISJUNCTION_MARK = " OR ";
    private static final String NOT_MARK = "NOT ";

    public RestrictionToTitleConverter(final Translator<Department> translator, final Department currentDepartment, final Locale locale) {
        // One localizer serves both field keys and In items, so both render the same way for the
        // captured department and locale.
        Converter<Object, String> objectLocalizer = new Converter<Object, String>() {
            private final ObjectToTextConverter objectToTextConverter = new ObjectToTextConverter();

            public String convert(Object source) {
                return this.objectToTextConverter.convert(source).localize(translator, currentDepartment, locale);
            }
        };
        // Matchers are looked up by runtime class; a matcher class with no registered converter
        // makes convert throw Spring's ConverterNotFoundException.
        GenericConversionService matcherConversionService = new GenericConversionService();
        matcherConversionService.addConverter(Eq.class, String.class, new EqTermConverter());
        matcherConversionService.addConverter(EqWords.class, String.class, new EqWordsTermConverter());
        matcherConversionService.addConverter(StartsWithWords.class, String.class, new StartsWithWordsTermConverter());
        matcherConversionService.addConverter(Between.class, String.class, new BetweenTermConverter());
        matcherConversionService.addConverter(In.class, String.class, new InTermConverter(objectLocalizer));
        Converter<Term<SearchField>, String> keyTermConverter = term -> {
            SearchField key = term.getField();
            SearchMatcher matcher = term.getMatcher();
            String convertedKey = objectLocalizer.convert(key);
            String convertedMatcher = matcherConversionService.convert(matcher, String.class);
            return String.format("%s = %s", convertedKey, convertedMatcher);
        };
        // Passing this lets child restrictions go through the full converter. All hooks are set
        // here, before any convert call can reach them.
        this.withJunctionConverter(new JunctionConverter(this));
        this.withTermConverter(keyTermConverter);
        this.withNotConverter(new NotConverter(this));
        // Raw text is used verbatim, only wrapped in parentheses so it stays grouped inside a
        // junction.
        this.withRawRestrictionConverter((restriction) -> {
            return "(" + ((RawRestriction) restriction).getValue() + ")";
        });
    }

    @RequiredArgsConstructor
    private static class JunctionConverter implements Converter<Junction<SearchField>, String> {
        @NonNull
        private final Converter<Restriction<? extends SearchField>, String> restrictionConverter;

        /**
         * Any junction that is not a Conjunction is joined with OR. Parentheses are added only for
         * more than one item, so a single-item junction yields its child's text bare.
         */
        public String convert(Junction<SearchField> junction) {
            List<Restriction<? extends SearchField>> conjunctionItems = junction.getItems();
            List<String> junctionItems = ListUtil.convert(conjunctionItems, this.restrictionConverter);
            String junctionMark = junction instanceof Conjunction ? " AND " : " OR ";
            String res = StringUtil.listToString(junctionItems, junctionMark);
            if (junctionItems.size() > 1) {
                res = "(" + res + ")";
            }

            return res;
        }
    }

    private static class EqTermConverter implements Converter<Eq, String> {
        /**
         * Eq "abc" renders as "abc" with double quotes around it; the value is formatted with %s,
         * so null becomes "null".
         */
        public String convert(Eq matcher) {
            return String.format("\"%s\"", matcher.getValue());
        }
    }

    private static class EqWordsTermConverter implements Converter<EqWords, String> {
        /**
         * The value is split on single spaces, so "a b" gives the tokens a and b, and "a  b" also
         * gives an empty token between them. Each token is passed through the quoting converter,
         * and the results are joined with commas and no spaces.
         */
        public String convert(EqWords matcher) {
            List<String> split = List.of(matcher.getValue().split(" "));
            List<String> quotedItems = ListUtil.convert(split, new PrefixingSuffixingStringConverter("\"", "\""));
            return StringUtil.listToString(quotedItems, ",");
        }
    }

    private static class StartsWithWordsTermConverter implements Converter<StartsWithWords, String> {
        /**
         * The value is split on single spaces as in EqWords. Each token goes through a suffixing
         * converter built with "*", and the results are joined with commas.
         */
        public String convert(StartsWithWords matcher) {
            List<String> split = List.of(matcher.getValue().split(" "));
            List<String> asteriskedItems = ListUtil.convert(split, PrefixingSuffixingStringConverter.suffixing("*"));
            return StringUtil.listToString(asteriskedItems, ",");
        }
    }

    private static class BetweenTermConverter implements Converter<Between, String> {
        /**
         * A missing bound falls back to "0" for from and the infinity sign for to, so from 1990
         * with no upper bound gives [1990 - ∞].
         */
        public String convert(Between matcher) {
            return String.format("[%s - %s]", ObjectUtil.firstNotNull(new Object[]{matcher.getFrom(), "0"}), ObjectUtil.firstNotNull(new Object[]{matcher.getTo(), "\u221e"}));
        }
    }

    @RequiredArgsConstructor
    private static class InTermConverter implements Converter<In, String> {
        @NonNull
        private final Converter<Object, String> objectLocalizer;

        /**
         * Items are localized one by one and joined with commas, without the quotes that Eq and
         * EqWords add.
         */
        public String convert(In matcher) {
            Collection<?> items = matcher.getValue();
            Collection<String> convertedItems = ListUtil.convert(items, this.objectLocalizer);
            return StringUtil.listToString(convertedItems, ",");
        }
    }

    @RequiredArgsConstructor
    private static class NotConverter implements Converter<Not<SearchField>, String> {
        @NonNull
        private final Converter<Restriction<? extends SearchField>, String> restrictionConverter;

        /**
         * The prefix adds no parentheses of its own; a child junction with more than one item is
         * already bracketed by JunctionConverter.
         */
        public String convert(Not<SearchField> not) {
            String negatedRestriction = (String) this.restrictionConverter.convert(not.getValue());
            return "NOT " + negatedRestriction;
        }
    }
}
