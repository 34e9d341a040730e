/*
 * Holds application-wide constants: the Prague time zone, the root department id, the catalog
 * locales and the scalar datatypes, with helpers converting between the number datatypes and their
 * decimal scales. The two helpers are not exact inverses: datatypeToScale accepts only the four
 * number datatypes and throws for any other, while scaleToDatatype accepts any int and rounds it
 * up to the nearest supported scale, capped at 6.
 */
package cz.sollania.portaro;

import cz.sollania.portaro.datatype.ScalarDatatype;

import java.time.ZoneId;
import java.util.TimeZone;

/**
 * Konstanty jadra aplikace.
 */
public class CoreConstants {

    /**
     * The ZoneId serves java.time code; the TimeZone below wraps the same zone for APIs that need
     * java.util.TimeZone.
     */
    public static final ZoneId CZECH_TIME_ZONE_ID = ZoneId.of("Europe/Prague");
    public static final TimeZone CZECH_TIME_ZONE = TimeZone.getTimeZone(CZECH_TIME_ZONE_ID);

    /**
     * Id of the root department (the def_pujc row without parent) of a standard installation.
     */
    public static final int ROOT_DEPARTMENT = 1;

    /**
     * Jazyky katalogu; XX je pseudo-jazyk rezimu lokalizace (misto textu ukazuje jejich kody).
     */
    public static class Locales {
        /**
         * Locale.of with one argument sets only the language, so none of these locales carries a
         * country.
         */
        public static final java.util.Locale CS = java.util.Locale.of("cs");
        public static final java.util.Locale SK = java.util.Locale.of("sk");
        public static final java.util.Locale EN = java.util.Locale.of("en");
        public static final java.util.Locale DE = java.util.Locale.of("de");
        public static final java.util.Locale FR = java.util.Locale.of("fr");
        public static final java.util.Locale PL = java.util.Locale.of("pl");
        public static final java.util.Locale HU = java.util.Locale.of("hu");
        public static final java.util.Locale IT = java.util.Locale.of("it");
        public static final java.util.Locale ES = java.util.Locale.of("es");
        public static final java.util.Locale BG = java.util.Locale.of("bg");
        public static final java.util.Locale XX = java.util.Locale.of("xx");
    }

    /**
     * Zakladni datove typy (nazvy odpovidaji nazvum datovych typu ulozenym v databazi).
     */
    public static class Datatype {
        /**
         * Constants given only a name and those given a Java class as well are all built by
         * Datatype.scalar; the helpers below compare them with equals.
         */
        public static final ScalarDatatype TEXT = cz.sollania.portaro.datatype.Datatype.scalar("TEXT");
        public static final ScalarDatatype NUMBER = cz.sollania.portaro.datatype.Datatype.scalar("NUMBER");
        public static final ScalarDatatype BOOLEAN = cz.sollania.portaro.datatype.Datatype.scalar("BOOLEAN");
        public static final ScalarDatatype DATE = cz.sollania.portaro.datatype.Datatype.scalar("DATE");
        public static final ScalarDatatype DEPARTMENT = cz.sollania.portaro.datatype.Datatype.scalar("DEPARTMENT");
        public static final ScalarDatatype DATASOURCE = cz.sollania.portaro.datatype.Datatype.scalar("DATASOURCE");
        public static final ScalarDatatype DATETIME = cz.sollania.portaro.datatype.Datatype.scalar("DATETIME", java.time.Instant.class);
        public static final ScalarDatatype TIME_GRANULARITY = cz.sollania.portaro.datatype.Datatype.scalar("TIME_GRANULARITY", cz.sollania.portaro.commons.object.TimeGranularity.class);
        public static final ScalarDatatype DATE_RANGE = cz.sollania.portaro.datatype.Datatype.scalar("DATE_RANGE", cz.sollania.portaro.commons.date.DateRange.class);
        public static final ScalarDatatype DATETIME_RANGE = cz.sollania.portaro.datatype.Datatype.scalar("DATETIME_RANGE", cz.sollania.portaro.commons.date.DatetimeRange.class);
        /**
         * The three decimal datatypes differ here only by name; their scales of 2, 4 and 6 exist
         * only in datatypeToScale and scaleToDatatype, which must be changed together when a
         * decimal datatype is added.
         */
        public static final ScalarDatatype NUMBER_DECIMAL_2 = cz.sollania.portaro.datatype.Datatype.scalar("NUMBER_DECIMAL_2", java.math.BigDecimal.class);
        public static final ScalarDatatype NUMBER_DECIMAL_4 = cz.sollania.portaro.datatype.Datatype.scalar("NUMBER_DECIMAL_4", java.math.BigDecimal.class);
        public static final ScalarDatatype NUMBER_DECIMAL_6 = cz.sollania.portaro.datatype.Datatype.scalar("NUMBER_DECIMAL_6", java.math.BigDecimal.class);
        public static final ScalarDatatype YEAR = cz.sollania.portaro.datatype.Datatype.scalar("YEAR", Integer.class);
        public static final ScalarDatatype RANGE_YEAR = cz.sollania.portaro.datatype.Datatype.scalar("RANGE_YEAR", cz.sollania.portaro.commons.date.DateRange.class);
        public static final ScalarDatatype TIME_RANGE_MINUTES = cz.sollania.portaro.datatype.Datatype.scalar("TIME_RANGE_MINUTES", Integer.class);
        public static final ScalarDatatype URL = cz.sollania.portaro.datatype.Datatype.scalar("URL", String.class);
        public static final ScalarDatatype UUID = cz.sollania.portaro.datatype.Datatype.scalar("UUID", java.util.UUID.class);
        public static final ScalarDatatype USER = cz.sollania.portaro.datatype.Datatype.scalar("USER");
        public static final ScalarDatatype MARKDOWN = cz.sollania.portaro.datatype.Datatype.scalar("MARKDOWN", String.class);
        public static final ScalarDatatype VELOCITY_TEMPLATE = cz.sollania.portaro.datatype.Datatype.scalar("VELOCITY_TEMPLATE", String.class);

        /** Ciselne datove typy, od nejmene presneho. */
        public static final java.util.List<ScalarDatatype> NUMBER_DATATYPES = java.util.List.of(NUMBER, NUMBER_DECIMAL_2, NUMBER_DECIMAL_4, NUMBER_DECIMAL_6);

        /**
         * Pocet desetinnych mist ciselneho datoveho typu.
         */
        public static int datatypeToScale(@lombok.NonNull ScalarDatatype datatype) {
            // Checked by equals one by one, e.g. NUMBER_DECIMAL_4 gives 4.
            if (datatype.equals(NUMBER)) return 0;
            if (datatype.equals(NUMBER_DECIMAL_2)) return 2;
            if (datatype.equals(NUMBER_DECIMAL_4)) return 4;
            if (datatype.equals(NUMBER_DECIMAL_6)) return 6;
            // Any other datatype, TEXT for instance, is rejected rather than given scale 0.
            throw new IllegalArgumentException("Datatype %s is not a number datatype".formatted(datatype));
        }

        /**
         * Nejmene presny ciselny datovy typ, ktery pojme dany pocet desetinnych mist (nejvyse NUMBER_DECIMAL_6).
         */
        public static ScalarDatatype scaleToDatatype(int scale) {
            // Zero and negative scales give NUMBER.
            if (scale <= 0) return NUMBER;
            // Each threshold rounds the scale up to the next supported one: 1 gives
            // NUMBER_DECIMAL_2, 3 gives NUMBER_DECIMAL_4.
            if (scale <= 2) return NUMBER_DECIMAL_2;
            if (scale <= 4) return NUMBER_DECIMAL_4;
            // Anything above 4, such as 8, gives NUMBER_DECIMAL_6, so the result may hold fewer
            // decimals than asked for.
            return NUMBER_DECIMAL_6;
        }

        /** Vychozi datovy typ hodnot faset */
        public static final ScalarDatatype FACET_VALUE = cz.sollania.portaro.datatype.Datatype.scalar("FACET_VALUE");
    }
}
