/*
 * Checks several shared helpers by example: strict string-to-integer conversion, datetime ranges
 * written to and read from PostgreSQL range text, localization of a coded message through a test
 * translator, and URL assembly with encoded query parameters.
 */
package cz.sollania.portaro.commons;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.convert.StringToIntegerConverter;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.commons.date.TimezonedStringToDatetimeRangeConverter;
import cz.sollania.portaro.commons.localization.LocalizationNotFoundException;
import cz.sollania.portaro.commons.localization.MessageCodedText;
import cz.sollania.portaro.commons.localization.TestingTranslator;
import cz.sollania.portaro.commons.web.UrlCreator;

import java.time.Instant;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CommonsRulesTest {

    @Test
    void integerConversionRejectsWhatIsNoNumberAndMapsEmptyToDefault() {
        assertEquals(42, StringToIntegerConverter.strict().convert("42"));
        // Strict conversion throws ConversionException for trailing non-digits and for the empty
        // string; nullIfEmpty turns the empty case into null instead.
        assertThrows(ConversionException.class, () -> StringToIntegerConverter.strict().convert("4x"));
        assertThrows(ConversionException.class, () -> StringToIntegerConverter.strict().convert(""));
        assertNull(StringToIntegerConverter.strict().nullIfEmpty().convert(""));
    }

    @Test
    void datetimeRangeGoesToPostgresFormatAndBack() {
        var range = DatetimeRange.of(Instant.parse("2024-05-01T10:15:30.123456Z"), Instant.parse("2024-05-02T00:00:00Z"));

        String postgres = DatetimeRangeToTimezonedStringConverter.ofPostgresFormat().convert(range);

        // Both ends are quoted and written in UTC with a +00 offset, the start keeping all six
        // fraction digits, and the range is half-open, [start, end).
        assertEquals("[\"2024-05-01 10:15:30.123456+00\",\"2024-05-02 00:00:00+00\")", postgres);
        DatetimeRange back = TimezonedStringToDatetimeRangeConverter.ofPostgresFormat().convert(postgres);
        // The parsed range is compared by its two ends, which must equal the original instants.
        assertEquals(range.inclusiveFromDate(), back.inclusiveFromDate());
        assertEquals(range.exclusiveToDate(), back.exclusiveToDate());
    }

    @Test
    void postgresRangeWithOffsetInclusiveEndAndInfinityIsRead() {
        var converter = TimezonedStringToDatetimeRangeConverter.ofPostgresFormat();

        // The +02 offset moves 12:00 local time to 10:00 UTC; the infinity bound reads as a null
        // exclusive end.
        DatetimeRange open = converter.convert("[\"2024-05-01 12:00:00+02\",infinity)");
        assertEquals(Instant.parse("2024-05-01T10:00:00Z"), open.inclusiveFromDate());
        assertNull(open.exclusiveToDate());

        // A closed ] end is turned into an exclusive one: the inclusive end 13:00:00.5+02, which
        // is 11:00:00.5Z, is expected as the exclusive end 11:00:00.6Z, one tenth of a second
        // later.
        DatetimeRange inclusiveEnd = converter.convert("[\"2024-05-01 12:00:00+02\",\"2024-05-01 13:00:00.5+02\"]");
        assertEquals(Instant.parse("2024-05-01T11:00:00.6Z"), inclusiveEnd.exclusiveToDate());
    }

    @Test
    void codedTextLocalizesOrFailsWithMissingLocalization() {
        var translator = new TestingTranslator<String>().with("hello", "Ahoj");

        // A known code localizes to its translation; an unknown code throws
        // LocalizationNotFoundException rather than returning any text.
        assertEquals("Ahoj", new MessageCodedText("hello").localize(translator, "ctx", Locale.ENGLISH));
        assertThrows(LocalizationNotFoundException.class, () -> new MessageCodedText("missing").localize(translator, "ctx", Locale.ENGLISH));
    }

    @Test
    void urlIsBuiltFromPartsWithEncodedParameters() {
        String url = new UrlCreator()
                .serverBaseUrl("https://katalog.example.org/")
                .contextPath("/opac/")
                .path("records", "/abc/")
                .addParameter("q", "a b&c")
                .addParameter("page", 2)
                .build();

        // Slashes between parts collapse to one and the trailing slash of /abc/ is dropped; in the
        // value the space becomes + and & becomes %26, so it cannot split the query.
        assertEquals("https://katalog.example.org/opac/records/abc?q=a+b%26c&page=2", url);
    }
}
