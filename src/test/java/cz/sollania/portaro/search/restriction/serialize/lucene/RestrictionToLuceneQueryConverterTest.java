/*
 * Checks how restrictions over search fields become Lucene query strings. The converter finds the
 * Lucene fields of each search field through LUCENE_FIELDS, splits word matchers into words with
 * wordsParser and formats string Eq values with the registered value converter. Terms, In lists, a
 * conjunction and a negation are each turned into the expected query text.
 */
package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.lucene.KeywordsParser;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Between;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.core.convert.converter.Converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

class RestrictionToLuceneQueryConverterTest {

    private static final SearchField NAME = new BasicSearchField("name", Texts.ofNative("Název"));
    private static final SearchField AUTHOR = new BasicSearchField("author", Texts.ofNative("Autor"));
    private static final SearchField YEAR = new BasicSearchField("year", Texts.ofNative("Rok"));

    /**
     * NAME and YEAR map to one Lucene field each and AUTHOR maps to two, so an AUTHOR term becomes
     * an OR over PAUTOR and PAUTOR2.
     */
    private static final Map<SearchField, List<LuceneQueryField>> LUCENE_FIELDS = Map.of(
            NAME, List.of(SimpleLuceneQueryField.testingText("PNAZEV")),
            AUTHOR, List.of(SimpleLuceneQueryField.testingText("PAUTOR"), SimpleLuceneQueryField.testingText("PAUTOR2")),
            YEAR, List.of(SimpleLuceneQueryField.testingText("PROK"))
    );

    /**
     * Splits the trimmed row on runs of whitespace, so "Válka s mloky" gives three words; an empty
     * row gives one empty word.
     */
    private final KeywordsParser wordsParser = request -> Arrays.asList(request.row().trim().split("\\s+"));

    /**
     * String Eq values go through StringToLuceneValueConverter and come out quoted, as in
     * PNAZEV:"R.U.R.", while the Integer 1920 in the last test comes out unquoted.
     */
    private final Converter<Restriction<? extends SearchField>, String> converter = new RestrictionToLuceneQueryConverterBuilder(wordsParser, LUCENE_FIELDS::get)
            .registerEqValueConverter(String.class, new StringToLuceneValueConverter())
            .build();

    @Test
    void termsOfSearchFieldsBecomeLuceneFieldTerms() {
        // Eq keeps the whole string as one quoted phrase, dots included, with no splitting into
        // words.
        assertEquals("PNAZEV:\"R.U.R.\"", converter.convert(new Term<>(NAME, new Eq<>("R.U.R."))));
        // diacritics of words are flattened and all words must be present
        assertEquals("(PNAZEV:Valka AND PNAZEV:s AND PNAZEV:mloky)", converter.convert(new Term<>(NAME, new EqWords("Válka s mloky"))));
        // StartsWithWords appends * to each word and joins the words with AND.
        assertEquals("(PNAZEV:krak* AND PNAZEV:zahr*)", converter.convert(new Term<>(NAME, new StartsWithWords("krak zahr"))));
        // search field with more lucene fields matches in any of them
        assertEquals("(PAUTOR:Capek OR PAUTOR2:Capek)", converter.convert(new Term<>(AUTHOR, new EqWords("Čapek"))));
        // missing bound of range is 0 or 9999
        assertEquals("PROK:[1920 TO 9999]", converter.convert(new Term<>(YEAR, new Between<>(1920, null))));
    }

    @Test
    void inTermBecomesDisjunctionOrFalseWhenEmpty() {
        // In becomes an OR of quoted equality terms, one per value, in list order.
        assertEquals("(PNAZEV:\"a\" OR PNAZEV:\"b\")", converter.convert(new Term<>(NAME, new In<>(List.of("a", "b")))));
        // An empty In becomes the generator's false term, which matches nothing, instead of an
        // empty OR group.
        assertEquals(LuceneQueryPartGenerator.createFalseTerm(), converter.convert(new Term<>(NAME, new In<>(List.of()))));
    }

    @Test
    void junctionsAndNegationNest() {
        Conjunction<SearchField> conjunction = new Conjunction<>();
        conjunction.add(new Term<>(NAME, new EqWords("robot")));
        conjunction.add(new Not<>(new Term<>(YEAR, new Eq<>(1920))));
        // Not is written as *:* AND NOT ..., because a clause that is only negative needs a set of
        // all documents to subtract from in Lucene.
        assertEquals("(PNAZEV:robot AND (*:* AND NOT PROK:1920))", converter.convert(conjunction));
    }
}
